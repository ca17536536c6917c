/*
 * Models the sign-in response; its user credentials are kept in one shared, lazily created
 * ObenUser that other code reads and refills.
 */
package com.tencent.calvaza.tts.oben

class ObenResult {
    var content: Content? = null
    var status: Status? = null

    class ObenUser private constructor() {
        var userId: String? = null
        var accessToken: String? = null

        /**
         * Overwrites both fields, with null when the user or a field is missing, which makes
         * isValid false.
         */
        fun copyValue(user: ObenUser?) {
            this.userId = user?.userId
            this.accessToken = user?.accessToken
        }

        fun isValid(): Boolean {
            return userId != null && accessToken != null
        }

        override fun toString(): String {
            return "userId:$userId accessToken:$accessToken"
        }

        companion object {
            @JvmStatic
            val instance by lazy {
                ObenUser()
            }
        }
    }

    class Content {
        var user: ObenUser? = null
    }

    class Status {
        var status: String? = null
        var messageId: String? = null
        var message: String? = null
    }
}
