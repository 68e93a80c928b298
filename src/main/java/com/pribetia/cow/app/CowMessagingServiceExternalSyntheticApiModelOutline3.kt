/*
 * Empty internal abstract class that @Keep retains during code shrinking.
 */
package com.pribetia.cow.app

import androidx.annotation.Keep

@Keep
internal abstract class CowMessagingServiceExternalSyntheticApiModelOutline3 {
}
