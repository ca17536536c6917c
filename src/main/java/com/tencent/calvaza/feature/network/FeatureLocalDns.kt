package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 *  使用指定ip替代true Dns
 *
 *  字符串格式为 ： host1#ipa,ipb,ipc;host2#ipc,ipd。
 *
 *  注意：此处不可使用ip域名 !!!!
 */
interface FeatureLocalDns : Feature
