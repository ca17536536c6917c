package com.tencent.calvaza.compose

import androidx.compose.runtime.ProvidableCompositionLocal

// Some screens read the composition locals of Providers.kt under lower-case names
// (localScreenSize.current, localFontSize.current): these are the same locals.
val localScreenSize: ProvidableCompositionLocal<ScreenSize> get() = LocalScreenSize
val localFontSize: ProvidableCompositionLocal<Int> get() = LocalFontSize
