/*
 * Prepares two read-only databases from bundled assets and opens them, each paired with a
 * read-write database, through native methods that also receive the backing arrays of three static
 * buffers. open compares stored ".hash" and ".version" files in the data path with the expected
 * values and recopies an asset database whenever they differ, rewriting those marker files. After
 * a successful open, the data path and asset manager are kept so restore can close and reopen,
 * optionally deleting the read-write databases first. close must pass the same buffer arrays that
 * open received.
 */
package com.valvoria.nmusic.settings;

import android.content.res.AssetManager;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Persistency {

    public static final String kCHARSET = "UTF-8";
    public static final int kINVALID_TIME = -1;
    public static final long kINVALID_OID = 0;
    /**
     * Set only by a successful open and cleared by a failed one; restore does nothing while either
     * is null.
     */
    static String data_path_ = null;
    static android.content.res.AssetManager asset_mgr_ = null;

    /**
     * Opens without deleting the read-write databases.
     */
    public static boolean open (String a_data_path, android.content.res.AssetManager a_asset_mgr, String a_structure_hash_no_sync, String a_structure_hash_sync, String a_version) throws IOException {
        return open(a_data_path, a_asset_mgr, false, a_structure_hash_no_sync, a_structure_hash_sync, a_version);
    }

    /**
     * Returns false without reopening if no earlier open succeeded; an IOException while copying
     * assets is logged and also gives false.
     */
    public static boolean restore (String a_structure_hash_no_sync, String a_structure_hash_sync, String a_version, boolean aForceDelete) {
        boolean rv = false;
        try {
            if (data_path_ != null && asset_mgr_ != null) {
                close();
                rv = open(data_path_, asset_mgr_, aForceDelete, a_structure_hash_no_sync, a_structure_hash_sync, a_version);
            }
        } catch (IOException a_ioex) { a_ioex.printStackTrace(); }
        return rv;
    }

    public static long getUnixTimeUTC() {
        java.util.Calendar a_cal = new java.util.GregorianCalendar();
        a_cal.setTime(new java.util.Date());
        a_cal.setTimeZone(java.util.TimeZone.getTimeZone(android.text.format.Time.getCurrentTimezone()));
        // setTimeZone does not move the instant, so this is epoch seconds regardless of zone,
        // truncated: 1700000000999 ms gives 1700000000.
        return a_cal.getTime().getTime() / 1000;
    }

    public static String readHash(String hashFilePath) {
        String hash = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(hashFilePath));
            // Only the first line is kept; a missing or unreadable file gives null, and so does an
            // empty file, since readLine returns null there.
            hash = br.readLine();
            br.close();
        } catch (Exception a_ex) {
            Log.d("mi9", "Failed to read mib hash with exception:"+a_ex.getMessage());
        }
        return hash;
    }


    public static String readVersion(String aVersionFilePath) {
        String aVersion = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(aVersionFilePath));
            // Same one-line read as readHash; null means no stored version, which forces a recopy.
            aVersion = br.readLine();
            br.close();
        } catch (Exception a_ex) {
            Log.d("mi9", "Failed to read mib hash with exception:"+a_ex.getMessage());
        }
        return aVersion;
    }


    public static boolean open (String a_data_path, android.content.res.AssetManager a_asset_mgr, boolean a_restore, String a_structure_hash_no_sync, String a_structure_hash_sync, String a_version) throws IOException {
        boolean rv = false;

        final String ro_sync_file_name = "ro_mib_sync";
        final String ro_no_sync_file_name = "ro_mib_no_sync";
        final String version_mib_file_name = "mib_version";

        File ro_no_sync_db = new File(a_data_path + "/" + ro_no_sync_file_name + ".db");
        File ro_sync_db = new File(a_data_path + "/" + ro_sync_file_name + ".db");

        String hashNoSync = readHash(a_data_path + "/" + ro_no_sync_file_name + ".hash");
        String hashSync = readHash(a_data_path + "/" + ro_sync_file_name + ".hash");

        // Read once for both databases, so when it mismatches both are recopied, even though the
        // first copy rewrites this file.
        String version = readVersion(a_data_path + "/" + version_mib_file_name + ".version");

        copyROMibFromAssetsIfNecessary(a_asset_mgr, version_mib_file_name, ro_no_sync_file_name, ro_no_sync_db, a_data_path, hashNoSync, a_structure_hash_no_sync, version, a_version);
        copyROMibFromAssetsIfNecessary(a_asset_mgr, version_mib_file_name, ro_sync_file_name, ro_sync_db, a_data_path, hashSync, a_structure_hash_sync, version, a_version);


        File rw_db_sync = new File(a_data_path + "/rw_mib_sync.db");
        File rw_db_no_sync = new File(a_data_path + "/rw_mib_no_sync.db");

        // Restore discards the read-write databases so the native open starts them over next to
        // fresh read-only ones.
        if (a_restore) { // Delete rw data if requested
            rw_db_sync.delete();
            rw_db_no_sync.delete();
        }

        // Passes the read-only and read-write path for each role plus the three shared arrays with
        // their lengths, 65536, 100 and 100.
        rv = Persistency.open(ro_no_sync_db.getPath(), rw_db_no_sync.getPath(), ro_sync_db.getPath(), rw_db_sync.getPath(), shmem_.array(), shmem_.array().length, shint_.array(), shint_.array().length, shoid_.array(), shoid_.array().length);
        // Keeps the state restore needs only on success; a failed open also disables restore.
        if (rv) { data_path_ = a_data_path; asset_mgr_ = a_asset_mgr; }
        else { data_path_ = null; asset_mgr_ = null; }
        return rv;
    }

    private static void copyROMibFromAssetsIfNecessary(android.content.res.AssetManager a_asset_mgr, String version_mib_file_name, String ro_file_name, File ro_db, String a_data_path, String a_hash, String a_structure_hash, String a_current_version, String a_expected_version) throws IOException {
        //If structure hash is not valid
        //OR current mib version is not equal to expected
        if (a_hash == null || !a_hash.equals(a_structure_hash)
                || (a_current_version == null) || !a_current_version.equals(a_expected_version)) {
            // Recopies when the stored hash is missing or differs from the expected structure
            // hash, or the stored version is missing or differs from the expected one.
            copyFileFromAssets(a_asset_mgr, ro_file_name + ".db", ro_db.getPath());

            // The per-database hash file is rewritten after the copy, so the next open can skip
            // the copy while both values still match.
            BufferedWriter bw = new BufferedWriter(new java.io.FileWriter(a_data_path + "/" + ro_file_name + ".hash"));
            bw.write(a_structure_hash);
            bw.newLine();
            bw.close();

            BufferedWriter bw1 = new BufferedWriter(new java.io.FileWriter(a_data_path + "/" + version_mib_file_name + ".version"));
            // The version file is shared by both databases; String.valueOf turns a null expected
            // version into the text "null".
            bw1.write(String.valueOf(a_expected_version));
            bw1.newLine();
            bw1.close();
        }
    }

    private static void copyFileFromAssets(android.content.res.AssetManager a_asset_mgr, String aFileName, String aDestination) throws IOException {
        Log.i("mi9", "= copyFileFromAssets('"+aFileName+"', '"+aDestination+"')");

        // An asset missing from the package throws IOException here, before the destination is
        // touched.
        InputStream in = a_asset_mgr.open(aFileName);
        try {
            // Overwrites any existing destination file.
            OutputStream out = new FileOutputStream(aDestination);
            try {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns no more bytes; the nested finally
                // blocks close the output before the input, even on error.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean close () {
        // Uses the arrays behind the current buffers, which must be the same arrays handed to the
        // native open.
        return Persistency.close(shmem_.array(), shint_.array(), shoid_.array());
    }

    // API
    public native static boolean open(String ro_no_sync_path, String rw_no_sync_path, String ro_sync_path, String rw_sync_path, byte[] shmem, int shmem_len, int[] shint, int shint_len, long[] shoid, int shoid_len);
    public native static boolean close(byte[] shmem, int[] shint, long[] shoid);
    public native static int getSyncTime();

    public native static boolean getOidAndParentOidForArrayByAttributeValue(int attribute_type, String attribute_value, boolean sync_role);
    public native static long createNewObject(long type_oid, long parent_oid, String source_device, int change_time, boolean sync);
    public native static boolean updateObjectParent(long oid, long new_parent_oid, boolean sync_role);
    public native static boolean updateObjectChangeTime(long oid, int change_time, boolean sync_role);
    public native static boolean deleteObject(long oid, int changed_at, boolean is_container, boolean sync_role);
    public native static int getObjectChangeTime(long oid, boolean sync_role);
    public native static long getOidForAttributeValue(int root_type, String attribute_value, boolean sync_role);
    public native static boolean createObjectAttributes(long oid, int type_index, boolean sync_role);
    public native static int loadAttributes(boolean sync_role, long obj_oid, int attribute_count, boolean sync_when_create);
    public native static long getOid(long obj_oid, int property, boolean sync_role);
    public native static int getRoleChildCount(long parent_oid, int property, boolean sync_role);
    public native static int loadRoleChildOids(long parent_oid, int property, long result_oid, boolean sync_role);

    public native static boolean setStringProperty(long oid, int property, String value, int changed_at, boolean sync_role);
    public native static boolean setIntegerProperty(long oid, int property, int value, int changed_at, boolean sync_role);
    public native static boolean setFloatProperty (long oid, int property, float value, int changed_at, boolean sync_role);
    public native static boolean setBooleanProperty(long oid, int property, boolean value, int changed_at, boolean sync_role);
    public native static boolean applySynchronizationResponse(String response, int response_time);
    public native static String generateSynchronizationData();
    /**
     * Heap buffers from allocate expose their arrays through array(). shmem_ is final, but shint_
     * and shoid_ can be reassigned, and replacing them between open and close would hand close
     * different arrays.
     */
    public final static ByteBuffer shmem_ = ByteBuffer.allocate(65536);
    public static IntBuffer shint_ = IntBuffer.allocate(100);
    public static LongBuffer shoid_ = LongBuffer.allocate(100);
}
