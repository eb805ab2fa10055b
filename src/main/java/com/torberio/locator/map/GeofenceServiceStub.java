/*
 * Service side of the same binder interface: subclasses implement the three IGeofenceService
 * methods, and onTransact unpacks each incoming Parcel, calls the matching method and writes the
 * reply that GeofenceServiceProxy reads. The descriptor and transaction codes here are shared with
 * the proxy, so both sides must agree on them.
 */
package com.torberio.locator.map;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GeofenceServiceStub extends Binder implements
		IGeofenceService {

	static final String DESCRIPTOR = "com.torberio.locator.CNG.IGeofenceService";
	/**
	 * Codes count up by one from FIRST_CALL_TRANSACTION, the first code available for user calls.
	 */
	static final int TRANSACTION_updateLocation = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_clearFences = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getLocatorState = IBinder.FIRST_CALL_TRANSACTION + 2;
	

	/**
	 * Construct the stub and attach it to the interface.
	 */
	public GeofenceServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IGeofenceService
	 * interface, generating a proxy if needed.
	 */
	public static IGeofenceService asInterface(IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		// queryLocalInterface finds the stub itself when caller and service share a process, so
		// calls go straight to it without parceling; otherwise a proxy wraps the binder.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IGeofenceService))) {
			return ((IGeofenceService) iin);
		}
		return new GeofenceServiceProxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_updateLocation:
            {
                // enforceInterface checks the token the proxy wrote first and throws if it does
                // not match DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                Location _arg0;
                if ((0!=data.readInt())) {
                    _arg0 = Location.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                this.updateLocation(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_clearFences:
            {
                data.enforceInterface(DESCRIPTOR);
               	this.clearFences();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getLocatorState:
            {
                data.enforceInterface(DESCRIPTOR);
               	int result = this.getLocatorState();
                // The no-exception header must come before the result, because the proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

}
