/*
 * Keeps the app's session state: merchant list and store settings, employees and their PIN index,
 * region, locale, the cgid and serverUsid counters, and pending bulk settlement ids. Each piece is
 * cached in a field and backed by SharedPreferences or a private file. Building an instance loads
 * saved merchants, store info and employees, but only when app state is ready and a cgid is on
 * disk. Loaded merchant data then goes to the two analytics objects. Employee records are written
 * with Java serialization; their PIN hashes live in a separate preferences file that maps each
 * hash to an employee id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.talnorio;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class AppData {
    /**
     * Each constant carries a language_COUNTRY tag with an underscore, readable through
     * getLanguage().
     */
    public enum LanguageCode2 {
        ENGLISH_GB("en_GB"),
        ENGLISH_IE("en_IE"),
        ENGLISH_CA("en_CA"),
        ENGLISH_US("en_US"),
        FRENCH_CA("fr_CA");

        private String language;

        LanguageCode2(String language) {
            this.language = language;
        }

        public String getLanguage() {
            return this.language;
        }
    }

    /**
     * getRegion() treats an unset region as NA.
     */
    public enum Region {NA, EU, CA}
    /**
     * Created lazily by getEmployeePinPrefs(); keys are PIN hashes from hashPin() and values are
     * employee ids.
     */
    private SharedPreferences employeePinPrefs;
    private Employee currentEmployee;
    private ArrayList<Employee> employees;
    /**
     * Static, so one region is shared by every instance; null means NA.
     */
    private static Region currentRegion;
    private MerchantData merchantData = new MerchantData();
    /**
     * In-memory counter; 0 means not loaded yet, and getCgid() then fills it from the saved value.
     */
    private long cgid;
    /**
     * Cache of the lastCGID preference; 0 means not read. updateLastCgid and generateNextCgid keep
     * it up to 100 above cgid.
     */
    private long savedCgid;
    /**
     * Value reserved by getNextCgid(); it is returned unchanged until setNextCgid or logout sets
     * it back to 0.
     */
    private long nextCgid;
    /**
     * Only moves upward through setServerUsid(); 0 means read again from preferences.
     */
    private long serverUsid;
    private Locale locale;
    /**
     * Payment ids as decimal strings, loaded lazily from the TempIds preferences.
     */
    private HashSet<String> pendingBulkSettlementIds;

    public AppData() {
        Logger.debug("Init AppData");

        // Loading runs inside the constructor, so creating an instance does disk reads. It may
        // also write employees and post an EmployeeUpdateEvent.
        initialize();
    }

    private void initialize() {
        assertNotMainThread();

        // When either check fails nothing is loaded: merchantData stays empty and employees stays
        // null until getEmployees() makes an empty list.
        if (AppState.instance.isReady()) {

            if (hasSavedCgid()) {
                // Merchants load before analytics see merchantData, so both logMerchant calls get
                // the loaded details rather than an empty object.
                loadAllMerchants();
                loadMerchantStoreInfo();
                loadEmployees();

                // load existing cached transactions
                talnorio.getInstance().getMenuRegistry().loadMenuFromFile();
                // initialize analytics db's
                talnorio.getInstance().getPrimaryAnalytics().logMerchant(merchantData);
                talnorio.getInstance().getSecondaryAnalytics().logMerchant(merchantData);
            }
        }
    }

    /**
     * Does not throw; the exception is built only so its stack trace shows in the debug log.
     */
    private void assertNotMainThread() {
        if (ThreadUtil.isMainThread()) {
            RuntimeException exception = new RuntimeException("Init AppData on main thread!");
            Log.e("talnorio", "---------------------------------------");
            Log.e("talnorio", "Don't Init AppData on the main thread!");
            Log.e("talnorio", "---------------------------------------");
            Logger.debugThrowable(exception);
        }
    }

    public MerchantData getMerchantData() {
        return merchantData;
    }

    /**
     * If createPreferences returns null the field stays null and the next call tries again.
     */
    public SharedPreferences getEmployeePinPrefs() {
        if (employeePinPrefs == null) {
            employeePinPrefs = createPreferences("employeePinPrefs");
        }

        return employeePinPrefs;
    }

    /**
     * From Marshmallow on, this opens an encrypted file named fileName, with keys sealed by
     * AES256-SIV and values by AES256-GCM under a master key from MasterKeys. On older devices it
     * returns the plain private file "employees" instead. A key or file error is logged and gives
     * null.
     */
    private SharedPreferences createPreferences(String fileName) {
        SharedPreferences employees;
        if (!DeviceInfo.isMarshmallowOrLater()) {
            employees = talnorio.getInstance().getSharedPreferences("employees", Context.MODE_PRIVATE);
        } else {
            try {
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

                employees = EncryptedSharedPreferences.create(
                        fileName,
                        masterKeyAlias,
                        talnorio.getInstance(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException | IOException e) {
                Logger.errorThrowable(e);
                return null;
            }
        }

        return employees;
    }

    /**
     * Null before anyone signs in and after logout; the null case is only logged.
     */
    public Employee getCurrentEmployee() {
        if (currentEmployee == null) {
            Logger.debug("Retrieving user and user is null!");
        }
        return currentEmployee;
    }

    /**
     * Null is accepted, as logout does. The crash reporter gets the current merchant details, the
     * employee and the server usid as text.
     */
    public void setCurrentEmployee(Employee user) {
        currentEmployee = user;

        notifyEmployeeChanged(user);
        CrashReporter.INSTANCE.setUserInfo(getMerchantData().merchantDetails(), user, String.valueOf(getServerUsid()));
    }

    /**
     * A null user goes to logEmployeeUpdate with an empty string; a real user goes to logEmployee
     * with the cgid as text. getCgid() may read from disk the first time.
     */
    private void notifyEmployeeChanged(Employee user) {
        Analytics primaryAnalytics = talnorio.getInstance().getPrimaryAnalytics();
        Analytics secondaryAnalytics = talnorio.getInstance().getSecondaryAnalytics();
        if (user == null) {
            primaryAnalytics.logEmployeeUpdate(user, "");
            secondaryAnalytics.logEmployeeUpdate(user, "");
            Logger.debug("set user is Null!");
        } else {
            primaryAnalytics.logEmployee(user, "" + getCgid());
            secondaryAnalytics.logEmployee(user, "" + getCgid());
            Logger.debug("set user id:" + user.getId());
        }
    }

    public static Region getRegion() {
        // valueOf("NA") gives Region.NA, the fallback when no region was set.
        return currentRegion == null ? Region.valueOf("NA") : currentRegion;
    }

    public static void setRegion(Region region) {
        currentRegion = region;
    }

    public static String getRegionName() {
        String r = "";
        // Only EU has its own label; CA, NA and any other value share the NA string.
        switch (getRegion()) {
            case EU:
                r = talnorio.getInstance().getString(R.string.RegionEU);
                break;
            case CA:
            case NA:
            default:
                r = talnorio.getInstance().getString(R.string.RegionNA);
                break;
        }
        return r;
    }

    /**
     * Cached from the current store of the app component's merchant data until logout clears it.
     */
    public Locale getLocale() {
        if (locale == null) {
            locale = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getLocale();
        }
        return locale;
    }

    /**
     * Clears in-memory session state only. The cgid counters, saved merchants, employee file and
     * PIN index stay on disk.
     */
    public void logout() {
        nextCgid = 0;
        serverUsid = 0;
        // Reset before setCurrentEmployee(null), so the crash reporter gets the empty details.
        // Since serverUsid is now 0, it also gets the usid re-read from preferences.
        merchantData = new MerchantData();
        locale = null;
        setCurrentEmployee(null);
        CurrencyFormatter.reset();

        talnorio.getInstance().getPrimaryAnalytics().logMerchantUpdate(merchantData);
        talnorio.getInstance().getSecondaryAnalytics().logMerchantUpdate(merchantData);

        EmployeePermissions.setPermissionGroups(null);

        SplashImageCache.INSTANCE.clearSplashCache();
        InventoryMenuRepository.INSTANCE.purge();
    }

    /**
     * The private "Merchant" file holds lastCGID, serverUSID, allMerchants, selectedMerchantId,
     * merchantStoreInfo and lastEmployeesUpdate.
     */
    public static SharedPreferences getMerchantPrefs() {
        return talnorio.getInstance().getSharedPreferences("Merchant", Context.MODE_PRIVATE);
    }

    /**
     * Reads disk directly, not the savedCgid cache, so it is false after resetCgid() removes the
     * key.
     */
    public boolean hasSavedCgid() {
        return getMerchantPrefs().getLong("lastCGID", 0) > 0;
    }

    /**
     * If disk also holds 0 the field stays 0, and each later call reads disk again.
     */
    public long getCgid() {
        if (cgid == 0) {
            cgid = getSavedCgid();
        }
        return cgid;
    }

    private void setCgid(long cgid) {
        this.cgid = cgid;
    }

    /**
     * Moves only forward. Example: cgid 5000 and input 5200 give saved 5300 and cgid 5200; an
     * input of 5000 or less changes nothing.
     */
    public void updateLastCgid(long newLastCgid) {
        Logger.debug(newLastCgid + ", current lastCGID: " + getCgid());
        if (newLastCgid > getCgid()) {
            // the value kept on disk stays 100 ahead of the local one
            saveCgid(newLastCgid + 100L);
            setCgid(newLastCgid);
        }
    }

    /**
     * The first load also overwrites cgid with the disk value, so the counter resumes from the
     * saved mark, up to 100 past the last used value.
     */
    private long getSavedCgid() {
        if (savedCgid == 0) {
            savedCgid = readCgidFromDisk();
            setCgid(savedCgid);
        }
        return savedCgid;
    }

    /**
     * The saved value only grows unless unset. The write uses apply(), so it reaches disk
     * asynchronously.
     */
    private void saveCgid(long newCgid) {
        if (savedCgid == 0 || newCgid > savedCgid) {
            savedCgid = newCgid;
            writeCgidToDisk(newCgid);
        }
    }

    /**
     * Removes the key, so hasSavedCgid() is false and getCgid() reads 0 until a new value is
     * saved.
     */
    public void resetCgid() {
        clearCgidFromDisk();
        savedCgid = 0;
        setCgid(0);
    }

    public long generateNextCgid() {
        // Locks on this instance so two callers can't get the same value.
        synchronized (this) {
            long localCgid = getCgid();
            long lastCgidKey = getSavedCgid();

            // check if local is valid
            if (localCgid == 0 || localCgid % 10000000L + 10000L > 10000000L) {
                Logger.debug("Invalid CGID - " + localCgid);
            }

            // Recover if needed
            if (localCgid + 100L < lastCgidKey) {
                Logger.debug(
                        String.format("Recovered from invalid CGID. Changed from saved %s to value %s.", lastCgidKey, localCgid));
                localCgid = lastCgidKey - 100L;
                setCgid(localCgid);
            }

            // The disk write happens once the local value reaches the saved mark. Example: local
            // 1100, saved 1100 saves 1200 and returns 1101; local 1000, saved 1100 writes nothing
            // and returns 1001.
            if (localCgid >= lastCgidKey) {
                saveCgid(localCgid + 100L);
            }

            // increment local by 1
            setCgid(localCgid + 1);

            if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelVerbose()) {
                Logger.debug("got next cgid - " + getCgid() + " (" + getSavedCgid() + ")");
            }
            // Returns localCgid + 1, the value just stored.
            return getCgid();
        }
    }

    private long readCgidFromDisk() {
        return getMerchantPrefs().getLong("lastCGID", 0);
    }

    private void writeCgidToDisk(long newCgid) {
        Logger.debug(String.format("saving last CGID to disk: %s", newCgid));
        SharedPreferences.Editor prefs = getMerchantPrefs().edit();
        prefs.putLong("lastCGID", newCgid);
        prefs.apply();
    }

    private void clearCgidFromDisk() {
        Logger.debug("clearing last CGID from disk");
        SharedPreferences.Editor prefs = getMerchantPrefs().edit();
        prefs.remove("lastCGID");
        prefs.apply();
    }

    /**
     * Generates once and then returns the same value. Each generateNextCgid() call still moves the
     * shared counter forward.
     */
    public long getNextCgid() {
        if (nextCgid == 0) {
            nextCgid = generateNextCgid();
        }
        return nextCgid;
    }

    public void setNextCgid(long cgid) {
        nextCgid = cgid;
    }

    public long getServerUsid() {
        if (serverUsid == 0) {
            serverUsid = getMerchantPrefs().getLong("serverUSID", 0);
        }
        return serverUsid;
    }

    public void setServerUsid(long mServerUSID) {
        // Takes any value while the in-memory field is 0, otherwise only larger ones. Accepted
        // values go to serverUSID in the same "Merchant" file.
        if (serverUsid == 0 || serverUsid < mServerUSID) {
            serverUsid = mServerUSID;

            SharedPreferences prefs = talnorio.getInstance().getSharedPreferences("Merchant", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("serverUSID", serverUsid);
            editor.apply();
        } else {
            Logger.debug("Invalid setServerUSID from: " + serverUsid + " to: " + mServerUSID);
        }
    }

    /**
     * Stores the list as JSON. With exactly one merchant it is also selected and set as current;
     * with zero or several the selection is left alone.
     */
    public void saveAllMerchants(ArrayList<MerchantDetails> merchants) {
        getMerchantData().setAllMerchants(merchants);
        String json = (new Gson()).toJson(merchants);
        SharedPreferences.Editor editor = getMerchantPrefs().edit();
        editor.putString("allMerchants", json);
        editor.apply();

        if (merchants.size() == 1) {
            MerchantDetails m = merchants.get(0);
            saveSelectedMerchantId(m.getMerchantId());
            getMerchantData().setMerchantDetails(m);
        }
        Logger.debug("all merchants saved");
    }

    /**
     * An empty string means nothing was saved. A selected id of 0 or less, or one not found in the
     * list, leaves the merchant details as they were.
     */
    private void loadAllMerchants() {
        String json = getMerchantPrefs().getString("allMerchants", "");
        if (json.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<MerchantDetails>>() { }.getType();
            ArrayList<MerchantDetails> merchants = gson.fromJson(json, type);

            getMerchantData().setAllMerchants(merchants);

            Logger.debug("loaded all merchants: " + merchants.size());

            Long selectedMerchantId = getSelectedMerchantId();
            if (selectedMerchantId <= 0) {
                return;
            }

            Logger.debug("selected merchant id: " + selectedMerchantId);
            for (MerchantDetails m : merchants) {
                // Compares boxed Long values with equals, so matching is by numeric value.
                if (m.getMerchantId().equals(selectedMerchantId)) {
                    getMerchantData().setMerchantDetails(m);
                    Logger.debug("found merchant details for id: " + selectedMerchantId);
                    break;
                }
            }
        }
    }

    public Long getSelectedMerchantId() {
        // 0 when no merchant has been selected.
        return getMerchantPrefs().getLong("selectedMerchantId", 0);
    }

    public void saveSelectedMerchantId(Long id) {
        SharedPreferences.Editor editor = getMerchantPrefs().edit();
        editor.putLong("selectedMerchantId", id);
        editor.apply();

        Logger.debug("saving selected merchant id: " + id);
    }

    /**
     * Writes the JSON first, then updates the in-memory settings.
     */
    public void saveMerchantStoreInfo(MerchantSettings merchantInfo) {
        String json = (new Gson()).toJson(merchantInfo);
        SharedPreferences.Editor editor = getMerchantPrefs().edit();
        editor.putString("merchantStoreInfo", json);
        editor.apply();

        getMerchantData().setMerchantStoreInfo(merchantInfo);
    }

    /**
     * Reads the app component's merchant data, and does nothing when the store has no gateway
     * info.
     */
    public void loadTerminalData() {
        MerchantData md = talnorio.getInstance().getAppComponent().merchantData;
        MerchantSettings si = md.merchantStoreInfo();
        if (si.getGatewayInfo() != null) {
            String configKey = null;
            // The device type picks which gateway config keys hold the two comma-separated lists.
            if (DeviceInfo.isImsDevice()) {
                configKey = "deviceUsername";
            } else {
                configKey = "terminalID";
            }
            String terminalIds = si.getGatewayInfo().getConfigValue(configKey, "");
            // Example: "A,B" gives ["A", "B"]; an empty value gives one empty string, not an empty
            // list.
            List<String> list1 = Arrays.asList(terminalIds.split(","));

            String configKey2 = null;
            if (DeviceInfo.isImsDevice()) {
                configKey2 = "devicePassword";
            } else {
                configKey2 = "transactionKey";
            }
            String transactionId = si.getGatewayInfo().getConfigValue(configKey2, "");
            List<String> list2 = Arrays.asList(transactionId.split(","));

            String deviceId = si.getStringSetting("kTerminalId", "");

            Long merchantId = md.merchantDetails().getMerchantId();
            String deviceNameSetting = md.getDeviceName();
            // Falls back to the device id when no device name is set.
            String deviceName = TextUtils.isEmpty(deviceNameSetting) ? DeviceInfo.getDeviceId(talnorio.getInstance()) : deviceNameSetting;

            TerminalId.INSTANCE.setup(merchantId, DeviceInfo.getDeviceId(talnorio.getInstance()), deviceName, list1, list2, deviceId);
        }
    }

    private void loadMerchantStoreInfo() {
        String json = getMerchantPrefs().getString("merchantStoreInfo", "");
        if (json.length() > 0) {
            Gson gson = new Gson();
            MerchantSettings merchant = gson.fromJson(json, MerchantSettings.class);
            getMerchantData().setMerchantStoreInfo(merchant);
        }
    }

    /**
     * Never returns null; an empty list is created on demand and kept.
     */
    public ArrayList<Employee> getEmployees() {
        if (employees == null) {
            employees = new ArrayList<>();
        }

        return employees;
    }

    /**
     * First employee with an equal id, or null when there is none.
     */
    public Employee findEmployeeById(Long id) {
        for (Employee employee : getEmployees()) {
            if (employee.getId().equals(id)) {
                return employee;
            }
        }
        return null;
    }

    public long getLastEmployeesUpdate() {
        // 0 when never set.
        return getMerchantPrefs().getLong("lastEmployeesUpdate", 0);
    }

    public void setLastEmployeesUpdate(long now) {
        SharedPreferences.Editor editor = getMerchantPrefs().edit();
        editor.putLong("lastEmployeesUpdate", now);
        editor.apply();
    }

    public void saveEmployees(ArrayList<Employee> employees) {
        // The list is kept by reference, so the hash clearing below also affects the in-memory
        // employees.
        this.employees = employees;
        talnorio.getInstance().deleteFile("employeeData");
        // Must run before the hashes are cleared, or the index would get empty keys. It adds or
        // overwrites entries and does not clear existing ones.
        savePinIndex(employees);
        for (Employee employee : employees) {
            employee.setHashPin("");
        }
        byte[] employeeData = serializeEmployees(employees);

        FileOutputStream fos = null;
        try {
            fos = talnorio.getInstance().openFileOutput("employeeData", Context.MODE_PRIVATE);
            // A failed write is only logged, and the update event is posted either way.
            fos.write(employeeData);
        } catch (Exception e) {
            Logger.debugThrowable(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.debugThrowable(e);
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new EmployeeUpdateEvent());
    }

    /**
     * Uses Java serialization. On an IOException it returns an empty array, so an empty file is
     * written.
     */
    private byte[] serializeEmployees(List<Employee> employees) {
        byte[] savedData = {};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(employees);
            out.flush();
            savedData = bos.toByteArray();
        } catch (IOException e) {
            Logger.debugThrowable(e);
        } finally {
            try {
                bos.close();
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.debugThrowable(e);
            }
        }
        return savedData;
    }

    /**
     * Writes the field as it stands, including any PIN hashes set since the last save.
     */
    public void saveCurrentEmployees() {
        saveEmployees(employees);
    }

    private void loadEmployees() {
        // Starts empty, so a missing or unreadable file leaves an empty list instead of null.
        employees = new ArrayList<>();

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = talnorio.getInstance().openFileInput("employeeData");
            ois = new ObjectInputStream(fis);

            // Unchecked cast; the file must hold an ArrayList of Employee as written by
            // serializeEmployees.
            employees = (ArrayList<Employee>) ois.readObject();
            Logger.debug("loaded employees: " + employees.size());
        } catch (IOException ioe) {
            Logger.debugThrowable(ioe);
        } catch (ClassNotFoundException cnfe) {
            Logger.debugThrowable(cnfe);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.debugThrowable(e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Logger.debugThrowable(e);
                }
            }
        }

        // If the PIN index is empty, for example a fresh encrypted preferences file, the employees
        // are saved again to rebuild it.
        saveEmployeesIfPinsMissing(employees);
    }

    private void saveEmployeesIfPinsMissing(ArrayList<Employee> employees) {
        if (getEmployeePinPrefs().getAll().isEmpty()) {
            saveEmployees(employees);
        }
    }

    /**
     * Unsalted SHA-256 of the PIN's US-ASCII bytes, Base64-encoded to a 44-character string;
     * non-ASCII characters become '?' before hashing.
     */
    public String hashPin(String pin) {
        return new String(Base64.encodeBase64(DigestUtils.sha256(pin.getBytes(StandardCharsets.US_ASCII))));
    }

    private void savePinIndex(ArrayList<Employee> employees) {
        SharedPreferences.Editor editor = getEmployeePinPrefs().edit();
        for (Employee e : employees) {
            editor.putLong(e.getHashPin(), e.getId());
        }
        editor.apply();
    }

    public Employee findEmployeeByPin(String pin) {
        return findEmployeeByHash(hashPin(pin));
    }

    public Employee findEmployeeByHash(String hashPin) {
        // -1 is the not-found value, since the index stores ids as longs.
        long employeeId = getEmployeePinPrefs().getLong(hashPin, -1);
        if (employeeId == -1) {
            Logger.debug("No employee found with pin");
            return null;
        }

        for (Employee o : getEmployees()) {
            // employeeId is boxed to Long here, so the match is by numeric value.
            if (Objects.equals(o.getId(), employeeId)) {
                return o;
            }
        }

        // The index can point at an id that is not in the loaded list; that also gives null.
        Logger.debug("No employee found with Id");
        return null;
    }

    /**
     * Changes the in-memory hash and puts it in the pin index, so that the PIN signs in at once.
     */
    public void setEmployeePin(String pin, Long id) {
        // Only the first matching employee changes; an unknown id changes nothing. The old hash's
        // index entry stays.
        for (Employee e : getEmployees()) {
            if (e.getId().equals(id)) {
                e.setHashPin(hashPin(pin));
                getEmployeePinPrefs().edit().putLong(e.getHashPin(), id).apply();
                break;
            }
        }
    }

    /**
     * False when no employee matches the PIN.
     */
    public boolean isAdminPin(String pin) {
        Employee employee = findEmployeeByPin(pin);
        return employee != null && employee.hasAdminAccess();
    }

    private HashSet<String> getPendingBulkSettlementIds() {
        if (pendingBulkSettlementIds == null) {
            pendingBulkSettlementIds = loadPendingBulkSettlementIds();
        }

        return pendingBulkSettlementIds;
    }

    private HashSet<String> loadPendingBulkSettlementIds() {
        SharedPreferences tempPrefs = talnorio.getInstance().getSharedPreferences("TempIds", Context.MODE_PRIVATE);
        // the set returned by SharedPreferences must not be modified, so keep a copy
        return new HashSet<>(tempPrefs.getStringSet("pendingBulkSettlement", new HashSet<>()));
    }

    private void savePendingBulkSettlementIds() {
        SharedPreferences tempPrefs = talnorio.getInstance().getSharedPreferences("TempIds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tempPrefs.edit();
        // A fresh copy is stored because the cached set keeps changing after this call.
        editor.putStringSet("pendingBulkSettlement", new HashSet<>(getPendingBulkSettlementIds()));
        editor.apply();
    }

    /**
     * Ids are stored as decimal text; duplicates collapse in the set, and every change is saved at
     * once.
     */
    public void addPendingBulkSettlement(ArrayList<Long> pendingBulkSettlementIds) {
        for (Long id : pendingBulkSettlementIds) {
            getPendingBulkSettlementIds().add(id.toString());
        }

        savePendingBulkSettlementIds();
    }

    /**
     * Ids not in the set are ignored.
     */
    public void removePendingBulkSettlement(ArrayList<Long> pendingBulkSettlementIds) {
        for (Long id : pendingBulkSettlementIds) {
            getPendingBulkSettlementIds().remove(id.toString());
        }

        savePendingBulkSettlementIds();
    }

    public boolean isPendingBulkSettlement(Long paymentId) {
        return getPendingBulkSettlementIds().contains(paymentId.toString());
    }
}
