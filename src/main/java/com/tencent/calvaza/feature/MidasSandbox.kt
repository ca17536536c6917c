package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "midas_sandbox", false by default: key, default and values come from
 * its wrapper, moai.feature.MidasSandboxWrapper; read it with Features.get(MidasSandbox::class.java).
 */
interface MidasSandbox : Feature
