package com.tencent.calvaza.intentutil

/**
 * Hooks of the intent helpers that the app fills in at start (ModuleInitializer.initIntentUtil).
 */
object IntentModule {

    // reports a file or package that could not be opened or installed, with the error's message;
    // nothing is reported until the app sets it
    var installFailAction: (String) -> Unit = { }
}
