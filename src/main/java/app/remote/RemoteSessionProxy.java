/*
 * Client-side binder proxy whose two calls each pack two wrapped binder objects, a string and an
 * int into a request parcel, send it under a transaction code and wrap the binder read from the
 * reply as an ObjectHandle; the calls differ only in sending code 2 or 3.
 */
package app.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import parcel.ParcelCodec;
import stub.ObjectHandleStub;
import wrapper.ObjectHandle;
import wrapper.ObjectWrapper;

public final class RemoteSessionProxy extends BaseProxy {

    public RemoteSessionProxy(IBinder iBinder, String s, int i) {
        super(iBinder, s, i);
    }

    // Transaction code 2
    public final ObjectHandle requestSession(ObjectWrapper wrapper, String s, int i2, ObjectWrapper wrapper2) throws RemoteException {
        Parcel parcelT = obtainRequestParcel();
        // The write order of binder, string, int and binder must match the order the receiving
        // side reads them.
        ParcelCodec.writeBinder(parcelT, wrapper);
        parcelT.writeString(s);
        parcelT.writeInt(i2);
        ParcelCodec.writeBinder(parcelT, wrapper2);
        // The reply's binder is converted through ObjectHandleStub.fromBinder rather than returned
        // raw.
        return ObjectHandleStub.fromBinder(transactAndReadReply(parcelT, 2));
    }

    // Transaction code 3
    public final ObjectHandle requestSessionAlt(ObjectWrapper wrapper, String s, int i2, ObjectWrapper wrapper2) throws RemoteException {
        Parcel parcelT = obtainRequestParcel();
        ParcelCodec.writeBinder(parcelT, wrapper);
        parcelT.writeString(s);
        parcelT.writeInt(i2);
        ParcelCodec.writeBinder(parcelT, wrapper2);
        return ObjectHandleStub.fromBinder(transactAndReadReply(parcelT, 3));
    }
}
