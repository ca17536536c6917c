/*
 * Prefixes a configuration name with "config#", so name "theme" gives "config#theme".
 */
package com.tencent.calvaza.ds.kv

class ConfigurationLevelDBKey(name: String) : DataSourceLevelDBKey {
    override val value: String = "config#$name"

    override fun toString(): String = "ConfigurationLevelDBKey(value='$value')"
}
