package com.valvoria.common.services.music.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/**
 * The class {@code UserProxy} provides all persistent settings used for
 * the music service.
 */
public class UserProxy {
	/**
	 * Attribute identifiers, sent to the store in this order by load.
	 */
	public static final int kAttrprotocol_ = 0x214;
	public static final int kAttrhost_ = 0x216;
	public static final int kAttrport_ = 0x218;
	public static final int kAttruserName_ = 0x21A;
	public static final int kAttrpassword_ = 0x21D;
	public static final int kAttrenabled_ = 0x21E;

	long oid_ = 0;
	private String protocol_;
	private String host_;
	private int port_;
	private String userName_;
	private String password_;
	private boolean enabled_;
	
	/**
	 * Returns the protocol used to connect to a server through a proxy.
	 * @return
	 * 		the protocol used to connect.
	 */
	public String getProtocol() { return protocol_; }

	/**
	 * Modifies the access protocol for a server through a proxy.
	 * 
	 * @param value
	 * 		new protocol.
	 */
	public void setProtocol(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrprotocol_, value, tlast, true)) { 
				protocol_ = value; 
			}
		}
	}
	
	/**
	 * Returns whether the proxy has been enabled.
	 * @return
	 * 		the state of the proxy.
	 */
	public boolean getEnabled() { return enabled_; }

	/**
	 * Modifies the state of the proxy.
	 * 
	 * @param value
	 * 		new state.
	 */
	public void setEnabled(boolean value) {
		// Stored through the boolean property writer. load reads it back as text.
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setBooleanProperty(oid_, kAttrenabled_, value, tlast, true)) { 
				enabled_ = value; 
			}
		}
	}
	
	/**
	 * Returns the host name used to connect to a server through a proxy.
	 * @return
	 * 		the host name .
	 */
	public String getHost() { return host_; }

	/**
	 * Modifies the host name for a server through a proxy.
	 * 
	 * @param value
	 * 		the hostname.
	 */
	public void setHost(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrhost_, value, tlast, true)) { 
				host_ = value; 
			}
		}
	}
	
	/**
	 * Returns the password used to connect to a server through a proxy.
	 * @return
	 * 		the password to connect.
	 */
	public String getPassword() { return password_; }

	/**
	 * Modifies the password for a server through a proxy.
	 * 
	 * @param value
	 * 		new password.
	 */
	public void setPassword(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrpassword_, value, tlast, true)) { 
				password_ = value; 
			}
		}
	}
	
	/**
	 * Returns the user name used to connect to a server through a proxy.
	 * @return
	 * 		the username to connect.
	 */
	public String getUserName() { return userName_; }

	/**
	 * Modifies the user name for a server through a proxy.
	 * 
	 * @param value
	 * 		the user name.
	 */
	public void setUserName(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttruserName_, value, tlast, true)) { 
				userName_ = value; 
			}
		}
	}
	
	/**
	 * Returns the port number used to connect to a server through a proxy.
	 * @return
	 * 		the port number to connect.
	 */
	public int getPort() { return port_; }

	/**
	 * Modifies the port number for a server through a proxy.
	 * 
	 * @param value
	 * 		the port number.
	 */
	public void setPort(int value) {
		// Stored through the integer property writer. load parses it back from text.
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setIntegerProperty(oid_, kAttrport_, value, tlast, true)) { 
				port_ = value; 
			}
		}
	}
	
	/**
	 * Creates a new instance of {@code UserProxy} and initializes persistent
	 * attributes to their current value.
	 */
	public UserProxy() {
		this(0);
	}

	/**
	 * Creates a new instance of {@code UserProxy} using the object identifier
	 * and initializes persistent attributes to their current value.
	 * 
	 * @param oid 
	 * 		object identifier of the settings.
	 */
	public UserProxy(long oid) {
		this.oid_ = oid;
		load(false);
	}

	/**
	 * Loads the persistent properties from the store.
	 * @param recurrent
	 * 		load the associated roles if true.
	 * @return
	 * 		true if the operation succeeded or false otherwise.
	 */
	public boolean load(boolean recurrent) {
		int
			err = 0,
			shint[] = null;
		byte [] shmem = null;

		Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.music.mib"));

		try {
			// All six identifiers are requested in one call under the shared buffer lock.
			synchronized (Persistency.shmem_) {
				shint = Persistency.shint_.array();
				shmem = Persistency.shmem_.array();

				// Input slots 0 to 5 hold the identifiers. After a load that returns 6, value i
				// lies between offsets shint[i] and shint[i+1], so shint[6] is the end of the last
				// value. For example, offsets 0, 4, 13 make the protocol bytes 0 to 3 and the host
				// bytes 4 to 12.
				shint[0] = kAttrprotocol_;
				shint[1] = kAttrhost_;
				shint[2] = kAttrport_;
				shint[3] = kAttruserName_;
				shint[4] = kAttrpassword_;
				shint[5] = kAttrenabled_;

				// Fields are assigned only if all six attributes come back.
				if (Persistency.loadAttributes(false, oid_, 6, true) == 6) {
					this.protocol_= new String(shmem, shint[0], shint[1] - shint[0], "UTF-8");
					this.host_= new String(shmem, shint[1], shint[2] - shint[1], "UTF-8");
					// Text that is not a number throws here. Protocol and host are already
					// updated, and the later fields keep their old values.
					this.port_ = Integer.parseInt(new String(shmem, shint[2], shint[3] - shint[2], "UTF-8"));
					this.userName_ = new String(shmem, shint[3], shint[4] - shint[3], "UTF-8");
					this.password_ = new String(shmem, shint[4], shint[5] - shint[4], "UTF-8");
					// Only "true", ignoring case, yields true. Any other text gives false.
					this.enabled_ = Boolean.parseBoolean(new String(shmem, shint[5], shint[6] - shint[5], "UTF-8"));
				} else {
					err++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return err == 0;
	}
}
