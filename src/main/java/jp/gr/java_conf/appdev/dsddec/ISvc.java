/*
 * Defines a Binder IPC contract with three calls: two send three ints and a string and return an
 * int or a string, and one registers an ISvcCb callback. Stub decodes incoming parcels and
 * dispatches them to the abstract methods that the receiving side implements. Proxy wraps a binder
 * that asInterface finds to be remote, and it writes the arguments in the same order Stub reads
 * them back. The transaction codes and the argument order of three ints followed by a string form
 * the wire contract, so both peers must agree on them.
 */
package jp.gr.java_conf.appdev.dsddec;

public interface ISvc extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements ISvc
	{
		private static final java.lang.String DESCRIPTOR = "jp.gr.java_conf.appdev.dsddec.ISvc";
		
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder gives null. If the binder lives in this process, queryLocalInterface
		 * returns the object itself, so calls skip parceling. Otherwise the binder is wrapped in a
		 * Proxy that marshals each call.
		 */
		public static ISvc asInterface(android.os.IBinder obj)
		{
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISvc))) {
				return ((ISvc)iin);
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
			// Each case checks the interface token with enforceInterface, then reads the arguments
			// in exactly the order Proxy wrote them. Unknown codes fall through to the default
			// Binder handling.
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					// Answers a descriptor query from a peer with this interface's name.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_execute:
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
					int _result = this.execute(_arg0, _arg1, _arg2, _arg3);
					// writeNoException must come before the result, so that the Proxy's
					// readException succeeds and it then reads the value at the right position.
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_execute_str:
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
					java.lang.String _result = this.execute_str(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_setCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					jp.gr.java_conf.appdev.dsddec.ISvcCb _arg0;
					// The binder becomes the local callback object or a Proxy, and a null binder
					// becomes null.
					_arg0 = jp.gr.java_conf.appdev.dsddec.ISvcCb.Stub.asInterface(data.readStrongBinder());
					this.setCallback(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION. Renumbering or reordering them breaks
		 * peers built against the current numbering.
		 */
		static final int TRANSACTION_execute = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_execute_str = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		
		private static class Proxy implements ISvc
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
			public int execute(int _type, int _id, int _arg0, java.lang.String _arg1)
					throws android.os.RemoteException
			{
				// Parcels come from a pool and are recycled in finally, even when transact or
				// readException throws. Flag 0 makes this a blocking two-way call that waits for
				// the reply.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(_type);
					_data.writeInt(_id);
					_data.writeInt(_arg0);
					_data.writeString(_arg1);
					mRemote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
					// Rethrows any exception the remote side reported, before the result is read.
					_reply.readException();
					_result = _reply.readInt();
					} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
				}
			
			@Override
			public java.lang.String execute_str(int _type, int _id, int _arg0, java.lang.String _arg1)
					throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(_type);
					_data.writeInt(_id);
					_data.writeInt(_arg0);
					_data.writeString(_arg1);
					mRemote.transact(Stub.TRANSACTION_execute_str, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
					} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
				}
			
			@Override
			public void setCallback(jp.gr.java_conf.appdev.dsddec.ISvcCb cb) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the Stub side turns back
					// into null.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_setCallback, _data, _reply, 0);
					_reply.readException();
					} finally {
					_reply.recycle();
					_data.recycle();
				}
				}
			}
		}
	
	/**
	 * When this goes through a Proxy, it blocks until the remote side replies, and transport
	 * failures surface as RemoteException.
	 */
	public int execute(int _type, int _id, int _arg0, java.lang.String _arg1)
	throws android.os.RemoteException;
	
	public java.lang.String execute_str(int _type, int _id, int _arg0, java.lang.String _arg1)
	throws android.os.RemoteException;
	
	public void setCallback(jp.gr.java_conf.appdev.dsddec.ISvcCb cb) throws android.os.RemoteException;
	}
