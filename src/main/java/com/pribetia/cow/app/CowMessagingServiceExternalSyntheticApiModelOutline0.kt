/*
 * Empty internal object whose no-op method m is kept through shrinking by @Keep.
 */
package com.pribetia.cow.app

import androidx.annotation.Keep

@Keep
internal object CowMessagingServiceExternalSyntheticApiModelOutline0 {
    @Keep
    fun m() {}
}
