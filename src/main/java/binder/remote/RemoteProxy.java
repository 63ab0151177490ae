package binder.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>
 * Base class for AIDL remote interface proxies.
 * </p><p>
 * Takes care of the boilerplate of obtaining, filling and recycling the
 * {@code Parcel.obtain()} instances used for the calls.
 * </p>
 */
public class RemoteProxy implements IInterface
{
	/**
	 * <p>
	 * Creates a new Parcel suitable for consumption by
	 * {@link #transactAndRead(int, Parcel)} and optionally by {@link #transactOneWay(int, Parcel)}.
	 * </p>
	 * @return the newly created Parcel, never {@code null}
	 */
	protected final Parcel createRequestParcel()
	{
		Parcel data = Parcel.obtain();
		// The interface token must be written first so the receiving stub's descriptor check
		// accepts the call.
		data.writeInterfaceToken(descriptor);
		return data;
	}

	/**
	 * <p>
	 * Performs a two-way IPC call while taking care of resource handling.
	 * </p>
	 * @param code the transaction code
	 * @param data the data parcel
	 */
	protected final void transactAndRead(int code, Parcel data) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try
		{
			binder.transact(code, data, reply, 0);
			// Rethrows an exception the remote side wrote into the reply. Both parcels are
			// recycled afterwards in every case, so callers must not touch data after this call.
			reply.readException();
		}
		finally
		{
			data.recycle();
			reply.recycle();
		}
	}

	/**
	 * <p>
	 * Performs a one-way IPC call while taking care of resource handling.
	 * </p>
	 * @param code the transaction code
	 * @param data the data parcel
	 */
	protected final void transactOneWay(int code, Parcel data)
	{
		try
		{
			try
			{
				// Every one-way call goes out with the given code and no reply parcel.
				binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
			}
			finally
			{
				data.recycle();
			}
		}
		catch (Throwable t)
		{
			// A checked RemoteException is rethrown undeclared, so this method needs no throws
			// clause.
			throw sneakyThrow(t);
		}
	}

	protected RemoteProxy(IBinder binder, String descriptor)
	{
		this.binder = binder;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder()
	{
		return binder;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private final IBinder binder;
	private final String descriptor;
}
