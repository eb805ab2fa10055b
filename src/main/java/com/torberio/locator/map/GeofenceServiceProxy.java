/*
 * Client side of a binder interface for a geofence service. Each call packs its arguments into a
 * Parcel, sends it to the remote binder under a transaction code from GeofenceServiceStub, and
 * reads the reply. GeofenceServiceStub.asInterface creates it when the binder is not a local
 * object.
 */
package com.torberio.locator.map;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class GeofenceServiceProxy implements IGeofenceService {
    private IBinder remote;

    GeofenceServiceProxy (IBinder remote) {
        this.remote = remote;
    }

    public void clearFences() throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			 _data.writeInterfaceToken(GeofenceServiceStub.DESCRIPTOR);
			this.remote.transact(GeofenceServiceStub.TRANSACTION_clearFences, _data,  _reply, 0);
			// readException rethrows an exception that the service wrote into the reply, so remote
			// failures surface in the caller.
			_reply.readException();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}

	}

    public void updateLocation(Location location) throws RemoteException {
    	Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			 _data.writeInterfaceToken(GeofenceServiceStub.DESCRIPTOR);
			// A leading 1 or 0 marks whether a Location follows, so null can be sent; the stub
			// reads the flag in the same order.
			if ((location!=null)) {
				_data.writeInt(1);
				location.writeToParcel(_data, 0);
			}
			else {
				_data.writeInt(0);
			}
			this.remote.transact(GeofenceServiceStub.TRANSACTION_updateLocation, _data,  _reply, 0);
			_reply.readException();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
    }

    public IBinder asBinder() {
        return remote;
    }

	public int getLocatorState() throws RemoteException {
    	Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			 _data.writeInterfaceToken(GeofenceServiceStub.DESCRIPTOR);
			this.remote.transact(GeofenceServiceStub.TRANSACTION_getLocatorState, _data,  _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
