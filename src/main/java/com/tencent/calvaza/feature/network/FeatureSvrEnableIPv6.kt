package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 *
 * 功能：域名IP解析策略
 *
 * ```
 *     // 与服务器约定的value取值如下：
 *     //      0 - 仅返回域名关联的ipv4地址
 *     //      1 - 同时返回域名关联的ipv4地址和ipv6地址，客户端优先使用ipv4
 *     //      2 - 同时返回域名关联的ipv4地址和ipv6地址，客户端优先使用ipv6
 *     //      3 - 仅返回域名关联的ipv6地址
 * ```
 */
interface FeatureSvrEnableIPv6: Feature
