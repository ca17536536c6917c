package com.tencent.calvaza.notification.view

import com.tencent.calvaza.ui.base.Recyclable

/**
 * A row of the notification list. The list's recycler listener calls recycle() when the row goes
 * to the scrap heap, so the row lets go of its avatar request.
 */
interface NotificationBaseItem : Recyclable
