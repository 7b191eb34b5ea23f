/*
 * Defines a Binder IPC contract of four calls (version, installed app list, launching a package's
 * activity, launching the main activity with a jump code and optional Bundle) and both ends of it.
 * ServiceStub, subclassed by the service, decodes each incoming transaction code in onTransact,
 * calls the matching abstract method and writes the result into the reply parcel. ServiceProxy,
 * used by clients, packs arguments into a parcel, calls transact and reads the reply. asInterface
 * picks between them. The proxy must write fields in exactly the order onTransact reads them:
 * interface token first, then arguments.
 */
package com.norbelor.multiaccount;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.List;

public interface IMultiAccountService extends IInterface {
	int getVersion() throws android.os.RemoteException;
	
	List<String> queryInstalledApps() throws android.os.RemoteException;
	
	boolean startThirdPartyActivity(String packageName) throws android.os.RemoteException;
	
	boolean startMainActivity(int jump, Bundle args) throws android.os.RemoteException;

	public static abstract class ServiceStub extends Binder implements
			IMultiAccountService {
		private static final String DESCRIPTOR = "com.norbelor.multiaccount.IMultiAccountService";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and both proxy and stub use these same
		 * constants, so each method must keep a distinct value.
		 */
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
		
		static final int TRANSACTION_queryInstalledApps = IBinder.FIRST_CALL_TRANSACTION + 1;

		static final int TRANSACTION_startThirdPartyActivity = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		static final int TRANSACTION_startMainActivity = IBinder.FIRST_CALL_TRANSACTION + 3;
		
		public ServiceStub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in the same process hand back
			// this object itself.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. A binder in this process returns the stub directly, skipping
		 * parceling. Any other binder is wrapped in a proxy.
		 */
		public static IMultiAccountService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMultiAccountService) {
				return (IMultiAccountService) iin;
			}

			return new IMultiAccountService.ServiceStub.ServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				// Answers the framework's descriptor query without running any service method.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getVersion: {
					// Reads and checks the token written by writeInterfaceToken. A mismatch throws
					// SecurityException before the service method runs.
					data.enforceInterface(DESCRIPTOR);
					
					int version = getVersion();
					// The no-exception header is written before the result, because the proxy
					// calls readException before reading the value.
					reply.writeNoException();
					reply.writeInt(version);
					
					return true;
				}
				case TRANSACTION_queryInstalledApps: {
					data.enforceInterface(DESCRIPTOR);
					
					List<String> result = queryInstalledApps();
					reply.writeNoException();
					reply.writeStringList(result);
					
					return true;
				}
				case TRANSACTION_startThirdPartyActivity: {
					data.enforceInterface(DESCRIPTOR);
					
					String packageName = data.readString();
					
					boolean result = startThirdPartyActivity(packageName);
					reply.writeNoException();
					// Booleans cross as ints, 1 or 0; the proxy reads any non-zero value as true.
					reply.writeInt((result ? 1 : 0));
					
					return true;
				}
				case TRANSACTION_startMainActivity: {
					data.enforceInterface(DESCRIPTOR);
					
					int jump = data.readInt();
					
					// A non-zero marker means a Bundle follows in the parcel
					Bundle args = null;
					if (0 != data.readInt()) {
						args = Bundle.CREATOR.createFromParcel(data);
					}
					
					boolean result = startMainActivity(jump, args);
					reply.writeNoException();
					reply.writeInt((result ? 1 : 0));
					
					return true;
				}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class ServiceProxy implements IMultiAccountService {
			private IBinder binder;

			ServiceProxy(IBinder remote) {
				binder = remote;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public int getVersion() throws android.os.RemoteException {
				// Each call takes two pooled parcels and returns them in finally, including when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
	                
	                binder.transact(TRANSACTION_getVersion, data, reply, 0);
	                // Rethrows on the client side an exception that the service side wrote into
	                // the reply.
	                reply.readException();
	                
	                return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public List<String> queryInstalledApps() throws android.os.RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
	                
	                binder.transact(TRANSACTION_queryInstalledApps, data, reply, 0);
	                reply.readException();
	                
	                // Mirrors writeStringList on the stub side.
	                return reply.createStringArrayList();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean startThirdPartyActivity(String packageName) throws android.os.RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					
					data.writeString(packageName);
	                
	                binder.transact(TRANSACTION_startThirdPartyActivity, data, reply, 0);
	                reply.readException();
	                
	                return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean startMainActivity(int jump, Bundle args) throws android.os.RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					
					data.writeInt(jump);
					
					// A null Bundle is sent as marker 0 with nothing after it; a non-null one is
					// sent as marker 1 followed by the Bundle.
					if (null != args) {
						data.writeInt(1);
						args.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
	                
	                // Flags 0 make a blocking call that waits for the reply.
	                binder.transact(TRANSACTION_startMainActivity, data, reply, 0);
	                reply.readException();
	                
	                return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
