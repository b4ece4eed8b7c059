/*
 * Defines the callback channel that ISvc.setCallback carries, using the same Stub and Proxy
 * pattern with a single call. That call sends three ints and a string and returns an int. The
 * object that implements the Stub receives the calls made on any holder of this interface,
 * including a remote one.
 */
package jp.gr.java_conf.appdev.dsddec;

public interface ISvcCb extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements ISvcCb
	{
		private static final java.lang.String DESCRIPTOR = "jp.gr.java_conf.appdev.dsddec.ISvcCb";
		
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the in-process object when the descriptor matches locally; otherwise wraps the
		 * binder in a Proxy, and returns null for a null binder.
		 */
		public static ISvcCb asInterface(android.os.IBinder obj)
		{
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISvcCb))) {
				return ((ISvcCb)iin);
			}
			return new Proxy(obj);
		}
		
		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
		throws android.os.RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				// Rejects parcels whose interface token differs, then reads the three ints and the
				// string in the order the Proxy writes them.
				case TRANSACTION_callback:
				{
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					int _arg1;
					_arg1 = data.readInt();
					int _arg2;
					_arg2 = data.readInt();
					java.lang.String _arg3;
					_arg3 = data.readString();
					int _result = this.callback(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * This is the only call code here, and both sides must use the same value.
		 */
		static final int TRANSACTION_callback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		
		private static class Proxy implements ISvcCb
		{
			private android.os.IBinder mRemote;
			
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			
			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			@Override
			public int callback(int _type, int _id, int _arg0, java.lang.String _arg1)
					throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(_type);
					_data.writeInt(_id);
					_data.writeInt(_arg0);
					_data.writeString(_arg1);
					// Blocks until the callback's owner replies, and the finally block returns
					// both parcels to the pool even on failure.
					mRemote.transact(Stub.TRANSACTION_callback, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
				}
			}
		}
	
	public int callback(int _type, int _id, int _arg0, java.lang.String _arg1)
	throws android.os.RemoteException;
	}
