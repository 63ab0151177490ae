package binder.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>
 * Base class for AIDL remote service stubs.
 * </p><p>
 * Takes care of the boilerplate code as well as interface descriptor setup and checks.
 * </p>
 */
public class BinderStub extends Binder implements IInterface
{
	/**
	 * <p>
	 * Creates a new {@code BinderStub} instance with the given interface descriptor set.
	 * </p>
	 * @param descriptor the interface descriptor associated with this {@code BinderStub}
	 */
	protected BinderStub(String descriptor)
	{
		// Registers this stub as the local interface for the descriptor, which onTransact later
		// checks against incoming parcels.
		this.attachInterface(this, descriptor);
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// Codes above LAST_CALL_TRANSACTION are system transactions and go to Binder first. User
		// codes must carry the matching interface token, or enforceInterface throws.
		if (code > LAST_CALL_TRANSACTION)
		{
			if (super.onTransact(code, data, reply, flags))
			{
				return true;
			}
		}
		else
		{
			data.enforceInterface(this.getInterfaceDescriptor());
		}

		return this.handleTransaction(code, data, reply, flags);
	}

	@Override
	public final IBinder asBinder()
	{
		return this;
	}

	/**
	 * <p>
	 * Handles transactions associated with this remote service stub - subclasses override this method;
	 * the base implementation always throws.
	 * </p>
	 * @param code the transaction code
	 * @return true, if the transaction was handled, false otherwise
	 */
	protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags)
	{
		// Throwing null raises a NullPointerException, so a subclass that does not override this
		// fails every call.
		throw null;
	}
}
