/*
 * Base for client-side Binder proxies: a subclass builds a request with obtainRequestParcel, which
 * writes the interface token first, and then passes it to transactAndRead, which makes a blocking
 * transact and rethrows any exception that the remote side wrote into the reply.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected final Parcel transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            this.binder.transact(code, request, response, 0);
            response.readException();
        } catch (RuntimeException | RemoteException e) {
            // On failure the reply is recycled here, and on success the caller owns the reply and
            // must recycle it; the request is recycled in every case.
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }
}
