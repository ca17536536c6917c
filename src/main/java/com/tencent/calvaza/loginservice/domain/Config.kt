/*
 * Holds one mutable flag, storyfeed, which toString prints under the label story.
 */
package com.tencent.calvaza.loginservice.domain

class Config {
    var storyfeed = false

    override fun toString(): String {
        return "Config(story=$storyfeed)"
    }
}
