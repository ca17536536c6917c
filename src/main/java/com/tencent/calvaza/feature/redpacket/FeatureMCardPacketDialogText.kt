package com.tencent.calvaza.feature.redpacket

import moai.feature.Feature

/**
 * String switch under the key "mCardpacket_share_dialog_txt", "获得%1$d张无限卡赠送权益" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMCardPacketDialogTextWrapper; read it with Features.get(FeatureMCardPacketDialogText::class.java).
 */
interface FeatureMCardPacketDialogText : Feature
