/*
 * Closed root type extending CancelableBase and also implementing Cancelable.
 */
package app.core

import app.cancel.Cancelable
import app.cancel.CancelableBase

sealed class SealedBase : CancelableBase() , Cancelable
