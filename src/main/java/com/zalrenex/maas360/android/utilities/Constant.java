/*
 * Gathers the string keys, intent actions, package names, content-provider authorities, storage
 * segment names and a few numeric codes that the app's components share, so each sender and
 * receiver of an intent, broadcast or stored value refers to one literal. Almost every member is a
 * static final String set from a literal or from concatenated literals, which makes it a
 * compile-time constant that javac copies into each class using it; a changed value therefore
 * takes effect only in classes recompiled against it. The one mutable member is the editor
 * extension set filled by the static initializer, and the nested KioskPolicy class groups the keys
 * of kiosk policy data.
 */
package com.zalrenex.maas360.android.utilities;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to hold various application wide constants
 */
public class Constant {
    
    /**
     * Package names come in variants: a base name, an ON_PREM variant ending in .mop and, for
     * several apps, an IROBOT_ variant. A check against only one of these strings does not match
     * the others.
     */
    public static final String MAAS360_PIM_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.pim";    
    public static final String WELCOME_ACTIVITY_CATEGORY = "com.zalrenex.maas360.android.APP_EMAIL";
    public static final String COLLECT_DOCS_ENABLED_SERVICES = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_ENABLED_SERVICES";
    public static final String COLLECT_DOCS_FILE_USAGE = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_FILE_USAGE";    
    public static final String COLLECT_DOCS_ROOT_SHARES_CONFIG = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_ROOT_SHARES_CONFIG";
    public static final String GOOGLE_PLAY_ID = "market://details?id=";  
    public static final String DECRYPTED_CONTENT_URI = "decryptedContentUri";   
    public static final String HEARTBEAT_BROADCAST_ACTION = "com.zalrenex.maas360.android.HEARTBEAT_COMPLETED";
    public static final String MAAS_AGENT_ENROLLED_BROADCAST_ACTION = "com.zalrenex.maas360.android.MAAS360_ACTIVATED";
    /**
     * Its value 2 differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so a caller
     * can tell it apart from both.
     */
    public static final int AUTH_FAILED_RESULT_CODE = 2;
    public static final String UPDATE_DOCS_BRANDED_ICON_BROADCAST = "com.zalrenex.maas360.android.UPDATE_DOCS_ICON";
    public static final String UPDATE_PIM_BRANDED_ICON_BROADCAST = "com.zalrenex.maas360.android.UPDATE_PIM_BRANDED_ICONS";
    public static final String MAAS360_PIM_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.pim.mop";
    public static final String AUTH_RESPONSE_CHANGE_BROADCAST_ACTION = "com.zalrenex.maas360.android.AUTH_RESPONSE_CHANGE";
    public static final String ACTION_WHATS_NEW = "com.zalrenex.maas360.android.control.WHATS_NEW_ACTIVITY";
    public static final String INTENT_EXTRA_FORCE_REFRESH = "com.zalrenex.maas360.control.refreshData.forceRefresh";
    /**
     * Segment values are plain identifiers, not dotted action names. Code using them passes on the
     * value, not the field name, so a field can be renamed freely while editing a value changes
     * the key itself.
     */
    public static final String ATTACHMENT_FILES_SEGMENT = "attachment_files";
    public static final String EMAIL_ATTACHMENTS_SEGMENT = "email_attachments";    
    public static final String ENCRYPTION_INFO = "ENCRYPTION_INFO";  
    public static final String BROWSER_FULLSCREEN_MODE = "BROWSER_FULLSCREEN_MODE";
    public static final String ENCRYPTION_INFO_BYTE_STREAM = "ENCRYPTION_INFO_BYTE_STREAM";
    public static final String MAAS360_DOCS_SETTINGS_ACTION = "com.zalrenex.maas360.android.docs.SETTINGS";
    public static final String PIM_CONTACTS_PREFS_SEGMENT = "PIM_CONTACTS_PREFS_SEGMENT";
    
    /**
     * Equals 24 * 60 * 60 * 1000. It is a long so multiples stay exact: 30 * ONE_DAY_IN_MILLIS is
     * 2,592,000,000, which is past the int maximum of 2,147,483,647 but fits here.
     */
    public static final long ONE_DAY_IN_MILLIS = 86400000;
    public static final String PIM_DEVICE_ID_SEGMENT = "pim_device_id";
    public static final String MAAS360_PIM_EMAIL_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.EMAIL_SETTINGS";
    public static final String MAAS360_PIM_CALENDAR_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.CALENDAR_SETTINGS";
    public static final String MAAS360_PIM_CONTACTS_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.CONTACTS_SETTINGS";
    public static final String PIM_USER_CERT_OVERRIDE_SEGMENT = "pim_user_cert_override";
    public static final String PIM_USER_HOSTNAME_OVERRIDE_SEGMENT = "pim_user_hostname_override";
    public static final String SHAREPOINT_FILES_SEGMENT = "sp_files";    
    /**
     * Most database segments come as a triple whose siblings append _shm and _wal to the base
     * value, e.g. email_db, email_db_shm and email_db_wal. SYNC_DB_SEGMENT, UPLOADS_DB_SEGMENT and
     * DOWNLOADS_DB_SEGMENT have no siblings.
     */
    public static final String SYNC_DB_SEGMENT = "sync_db";    
    public static final String EMAIL_BACKUP_DB_SEGMENT = "email_backup_db";    
    public static final String EMAIL_BACKUP_DB_SEGMENT_SHM = "email_backup_db_shm";    
    public static final String EMAIL_BACKUP_DB_SEGMENT_WAL = "email_backup_db_wal";    
    public static final String EMAIL_DB_SEGMENT = "email_db";    
    public static final String EMAIL_DB_SEGMENT_SHM = "email_db_shm";    
    public static final String EMAIL_DB_SEGMENT_WAL = "email_db_wal";    
    public static final String EMAIL_BODY_DB_SEGMENT = "email_body_db";    
    public static final String EMAIL_BODY_DB_SEGMENT_SHM = "email_body_db_shm";    
    public static final String EMAIL_BODY_DB_SEGMENT_WAL = "email_body_db_wal";    
    /**
     * The AVAILABLE_* keys are uppercase and sit beside the lowercase segment values they are
     * grouped with by name.
     */
    public static final String AVAILABLE_PIM_ATTACHMENT_SEGMENTS = "AVAILABLE_PIM_ATTACHMENT_SEGMENTS";
    public static final String AVAILABLE_PIM_DB_SEGMENTS = "AVAILABLE_PIM_DB_SEGMENTS";
    public static final String CALENDAR_DB_SEGMENT = "calendar_db";    
    public static final String CALENDAR_DB_SEGMENT_SHM = "calendar_db_shm";    
    public static final String CALENDAR_DB_SEGMENT_WAL = "calendar_db_wal";    
    public static final String CONTACTS_DB_SEGMENT = "contacts_db";    
    public static final String CONTACTS_DB_SEGMENT_SHM = "contacts_db_shm";    
    public static final String CONTACTS_DB_SEGMENT_WAL = "contacts_db_wal";    
    public static final String AVAILABLE_DOCS_DB_SEGMENTS = "AVAILABLE_DOCS_DB_SEGMENTS";
    public static final String AVAILABLE_DOCS_FILE_SEGMENTS = "AVAILABLE_DOCS_FILE_SEGMENTS";
    public static final String LOCAL_DOCS_FILES_SEGMENT = "local_docs_files";    
    public static final String BOX_FILES_SEGMENT = "box_files";    
    public static final String WFS_FILES_SEGMENT = "wfs_files";    
    public static final String CORP_DOCS_FILES_SEGMENT = "maas_doc_files";    
    public static final String CORP_DOCS_DM_FILES_SEGMENT = "maas_doc_dm_files";    
    public static final String USER_SYNC_FILES_SEGMENT = "user_sync_files";   
    public static final String CORPORATE_MEDIA_FILES_SEGMENT = "DATA";  
    public static final String CORPORATE_MEDIA_FOLDERS_SEGMENT = "FOLDER";  
    public static final String CORPORATE_MEDIA_DOWNLOADED_DOCS_SEGMENT = "DOWNLOADED_DOCS";
    public static final String PIM_START_UP_DATA = "PIM_START_UP_DATA";
    public static final String DOCS_START_UP_DATA = "DOCS_START_UP_DATA";
    public static final String DOCS_LAST_UPLOADED_TIME = "DOCS_LAST_UPLOADED_TIME";
    public static final String DOCS_SETTINGS_PREFS = "DOCS_SETTINGS_PREFS";
    /**
     * The value is AVAILABLE_DOCS_DATA, without the _SEGMENT suffix the field name carries,
     * whereas AVAILABLE_PIM_DATA_SEGMENT keeps it. Never derive one of these values from its field
     * name.
     */
    public static final String AVAILABLE_DOCS_DATA_SEGMENT = "AVAILABLE_DOCS_DATA";
    public static final String AVAILABLE_PIM_DATA_SEGMENT = "AVAILABLE_PIM_DATA_SEGMENT";
    public static final String AUTH_ENTITLEMENTS = "AUTH_ENTITLEMENTS";
    public static final String AUTH_GROUPS = "AUTH_GROUPS";
    public static final String AUTH_USER_GROUPS_BITS = "AUTH_USER_GROUPS_BITS";
    public static final String AUTH_STORE_DATA = "AUTH_STORE_DATA";
    public static final String ORIGINAL_INTENT_DATA = "ORIGINAL_INTENT_DATA"; 
    public static final String SECURE_BROWSER_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser";
    /**
     * Holds the same string as SECURE_BROWSER_PACKAGE_NAME, so a comparison against either field
     * matches the same package. The IROBOT_ editor and viewer names, by contrast, end in .irobot.
     */
    public static final String IROBOT_SECURE_BROWSER_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser";
    public static final String SECURE_BROWSER_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser.mop";
    public static final String LAUNCHED_FROM_FIRST_PARTY_APP = "LAUNCHED_FROM_FIRST_PARTY_APP";
    /**
     * 30 * 1000 is folded to the int constant 30000 at compile time. Multiplying it by 71,583 or
     * more overflows an int.
     */
    public static final int CONNECTIVITY_STABILIZATION_DELAY = 30 * 1000;
    public static final String USER_PROFILE_DAO_SEGMENT = "USER_PROFILE_DAO_SEGMENT";
    public static final String MDM_POLICY_SEGMENT = "mdm_policy";
    public static final String PERSONA_POLICY_SEGMENT = "persona_policy";
    public static final String KEYSTORE_SEGMENT = "keystore";
    public static final String SECURE_EMAIL_CONFIG_SEGMENT = "secure_email_config";
    public static final String SECURE_EMAIL_ACCOUNT_SERVER_KEY = "server";
    public static final String SECURE_EMAIL_ACCOUNT_PROTOCOL_KEY = "protocolVersion";
    public static final String SECURE_EMAIL_DELETED = "secure_email_deleted";
    public static final String SECURE_EMAIL_DELETED_EMAIL_KEY = "deletedEmail";
    public static final String SECURE_EMAIL_UPDATE_PASSWORD_ACCOUNT_KEY = "accountKey";
    public static final String SECURE_EMAIL_UPDATE_PASSWORD = "secure_email_update_password";
    public static final String NOT_A_VALID_APP = "not_valid_app";
    public static final String VALID_APP_NO_KEY = "valid_app_no_key";
    public static final String FROM_SECURE_MAIL = "FROM_SECURE_MAIL";
    public static final String SECURE_EDITOR_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor";
    public static final String IROBOT_SECURE_EDITOR_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor.irobot";
    public static final String SECURE_EDITOR_EDIT_ACTION = "com.zalrenex.maas360.android.secureeditor.SECURE_EDIT";    
    public static final String DELEGATOR_LAUNCHER_ACTIVITY_ACTION = "com.zalrenex.maas360.android.control.START_DELEGATOR_LAUNCHER";
    /**
     * The final modifier fixes only the reference. The HashSet stays mutable, and any code holding
     * this field shares and can change the same set that the static initializer fills.
     */
    public static final Set<String> SECURE_EDITOR_SUPPORTED_EXT = new HashSet<String>();
    public static final String SECURE_EDITOR_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor.mop";
    public static final String SECURE_VIEWER_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer";
    public static final String IROBOT_SECURE_VIEWER_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.irobot";
    public static final String SECURE_VIEWER_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.mop";
    public static final String SECURE_VIEWER_CALLING_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME";
    public static final String SECURE_VIEWER_VIEW_ACTION = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";
    public static final String SECURE_VIEWER_SAVE_ACTION = "com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE";
    public static final String SECURE_VIEWER_EDIT_ACTION = "com.zalrenex.maas360.android.secureviewer.SECURE_EDIT";
    public static final String SECURE_VIEWER_EMAIL_ACTION = "com.zalrenex.maas360.android.secureviewer.EMAIL";
    /**
     * Intent extras are keyed by case-sensitive strings. Keep the exact casing of these camelCase
     * values, and of the uppercase OPEN_IN_READ_MODE, when reading or writing them.
     */
    public static final String SHOW_SAVE_BUTTON = "showSaveButton";
    public static final String SHOW_EDIT_BUTTON = "showEditButton";
    public static final String SHOW_EMAIL_BUTTON = "showEmailButton";
    public static final String OPEN_IN_READ_MODE = "OPEN_IN_READ_MODE";
    public static final String PRINT_RESTRICTED = "printRestricted";
    public static final String SHARE_RESTRICTED = "shareRestricted";    
    public static final String SECURE_EMAIL_ACCOUNT_SYNC_LOOKBACK = "syncLookback";
    public static final String RESTRICT_SECURE_MAIL = "restrictSecureMail";
    public static final String WRAPPING_ENC_KEY_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.sdk.keys";
    public static final String WRAPPING_ENC_KEY_PROVIDER_CONTENT_URI = Constant.CONTENT_URI_PREFIX
            + WRAPPING_ENC_KEY_PROVIDER_AUTHORITY + "/";
    /**
     * The key string key, used alongside the provider URI above.
     */
    public static final String WRAPPING_ENC_KEY = "key";
    public static final String MAAS_EMAIL_ATTACHMENT_PROVIDER_AUTHORITY = "com.zalrenex.maas360.email.attachmentprovider";
    public static final String SECURE_MAIL_SENDTO_ACTION = "com.zalrenex.maas360.email.intent.action.SENDTO";
    public static final String IMPORT_FROM_DOCSTORE_ACTION = "com.zalrenex.maas360.docstore_IMPORT_FROM_DOCSTORE";
    public static final String SAVE_TO_DOCSTORE_ACTION = "com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE";

    public static final String UPLOADS_DB_SEGMENT = "uploads_db";
    public static final String DOWNLOADS_DB_SEGMENT = "downloads_db";
    public static final String PROFILE_DB_SEGMENT = "profile_db";
    public static final String PROFILE_DB_SEGMENT_SHM = "profile_db_shm";
    public static final String PROFILE_DB_SEGMENT_WAL = "profile_db_wal";
    public static final String DOCSTORE_DB_SEGMENT = "docstore_db";
    public static final String DOCSTORE_DB_SEGMENT_SHM = "docstore_db_shm";
    public static final String DOCSTORE_DB_SEGMENT_WAL = "docstore_db_wal";
    public static final String WHITELISTED_DOC_TYPES = "WHITELISTED_DOC_TYPES";
    public static final String WHITELISTED_APPS = "WHITELISTED_APPS";
    public static final String DOCUMENT_SETTINGS_UPLOAD_ON_WIFI = "DOCUMENT_SETTINGS_UPLOAD_ON_WIFI";    
    public static final String DOCS_500_UPGRADE = "DOCS_500_UPGRADE";
    public static final String DOCS_510_UPGRADE = "DOCS_510_UPGRADE";
    public static final String CONTAINER_BADGE_DATA_KEY = "badgeData";
    public static final String CONTAINER_BADGE_SEGMENT = "container_badge";
    public static final String CONTAINER_BADGE_ITEM_EMAIL = "email";
    public static final String CONTAINER_BADGE_ITEM_KEY = "badgeItem";
    public static final String CONTAINER_DELEGATOR_KEY = "container_key";
    public static final String APP_DB_KEY = "APP_DB_KEY";
    public static final String DOCUMENT_ID = "documentId";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_PATH = "filePath";
    public static final String BRANDABLE_DOCS_SHORTCUT_ICON = "brandedAndroidDocsShortcutIcon";

    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String APP_DISPLAY_NAME = "APP_DISPLAY_NAME";
    public static final String SDK_TEST_APP_ID = "com.zalrenex.maas360.android.testappsdk";
    public static final String BRANDABLE_BITMAP_SEGMENT= "brandable_bitmap";
    public static final String BRANDABLE_STRING_SEGMENT= "brandable_string";
    public static final String PRIMARY_BITMASK_FROM_EMAIL = "PRIMARY_BITMASK_FROM_EMAIL";
    public static final String IS_BACK_FROM_FIRST_PARTY_APP_FLAG = "isBackFromFirstPartyApp";

    public static final String SAMSUNG_RC_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.samsungRemoteControl";
    
    public static final String KIOSK_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.launcher";
   
    /**
     * The scheme Android uses for ContentProvider URIs. The *_CONTENT_URI fields build a base URI
     * as this prefix plus an authority plus a trailing slash.
     */
    public static final String CONTENT_URI_PREFIX = "content://";
    public static final String SHARED_CLIPBOARD_CONTENT_KEY = "clipText";
    public static final String SHARED_CLIPBOARD_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.clipboard";
    public static final String SHARED_CLIPBOARD_PROVIDER_CONTENT_URI = Constant.CONTENT_URI_PREFIX
            + SHARED_CLIPBOARD_PROVIDER_AUTHORITY + "/";
    
    /**
     * The four scheme names follow one pattern: an s after browser marks HTTPS and fs marks
     * fullscreen, giving maas360browsersfs for both.
     */
    public static final String SECURE_BROWSER = "maas360browser";
    public static final String SECURE_BROWSER_FULLSCREEN = "maas360browserfs";
    public static final String SECURE_BROWSER_HTTPS = "maas360browsers";
    public static final String SECURE_BROWSER_HTTPS_FULLSCREEN="maas360browsersfs";

    public static final String CONTAINS_VIEW_EDIT_EXTERNAL_APPS = "CONTAINS_VIEW_EDIT_EXTERNAL_APPS"; 
    /**
     * Holds the same string as SAMSUNG_RC_APP_PACKAGE_NAME, so either field matches the same
     * package.
     */
    public static final String IROOBT_SAMSUNG_RC_APP_PACKAGE_NAME="com.zalrenex.maas360.android.samsungRemoteControl";
    
    /**
     * Holds the same string as KIOSK_APP_PACKAGE_NAME above.
     */
    public static final String IROBOT_KIOSK_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.launcher";
    
    public static final String LENOVO_KIOSK_PACKAGE_NAME = "com.zalrenex.maas360.android.kiosk.lenovo";
    public static final String LENOVO_KIOSK_NEW_APP_AVAILABLE = "com.zalrenex.maas360.android.lenovo.kiosk.NEW_APP_AVAILABLE";
    public static final String PIM_EMAIL_PREFERENCES_SEGMENT = "pim_email_preferences_segment";
    public static final String PIM_CALENDAR_PREFERENCES_SEGMENT = "pim_calendar_preferences_segment";
    public static final String DATA_LOGS = "data_logs.txt";
    public static final String RUNNING_STACK_TRACES = "running_stack_traces.txt";
    public static final String CRASH_TRACES_LOGS = "crash_stack_traces.txt";
    public static final String MAAS_APP_LOG_LEVEL = "MAAS_APP_LOG_LEVEL";
    public static final String KIOSK_POLICY_NAME = "KIOSK_POLICY_NAME";
    public static final String KIOSK_POLICY_VALUE = "KIOSK_POLICY_VALUE";
    public static final String KIOSK_MODE_ACTIONS_PENDING = "com.zalrenex.maas360.android.kioskModeActionsPending";
    public static final String UPDATE_LOG_LEVEL = "com.zalrenex.maas360.android.UPDATE_LOG_LEVEL";
    /**
     * Each package-name constant in this class begins with this prefix. Other values do not, such
     * as the attachment provider authority and the SENDTO action under com.zalrenex.maas360.email.
     */
    public static final String FIRST_PARTY_APPID_PREFIX = "com.zalrenex.maas360.android";
    public static final String INSTALL_FIRST_PARTY_APP_ACTION = "com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP";
    public static final String MAAS_FIRST_PARTY_APP_DATA_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";
    public static final String MAAS_AUTH_DIALOG_ACTION = "com.zalrenex.maas360.authentication_AUTH_DIALOG";
    public static final String MAAS360_REMOVE_CORP_CONTROL ="com.zalrenex.maas360.MAAS360_REMOVE_CORP_CONTROL";
    public static final String MAAS360_DOCS_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.docs";
    public static final String MAAS360_DOCS_APP_ON_PREM_PACKAGE_NAME ="com.zalrenex.maas360.android.docs.mop";
    public static final String IROBOT_MAAS360_DOCS_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.docs.irobot";
    public static final String IROBOT_MAAS360_PIM_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.pim.irobot";    
    public static final String MAAS360_DOCS_APP_ACTION = "com.zalrenex.maas360.android.docs.OPEN_DOCS_CONTAINER";
    public static final String INSTALL_ACTIVITY_APP_IDENTIFIER = "INSTALL_ACTIVITY_APP_IDENTIFIER";
    /**
     * Distinct consecutive ints from 1 to 5, one per app. A new app needs an unused value, since
     * reusing one makes two apps equal wherever these ids are compared.
     */
    public static final int INSTALL_APP_ACTIVITY_DOCS_ID = 1;
    public static final int INSTALL_APP_ACTIVITY_VIEWER_ID = 2;    
    public static final int INSTALL_APP_ACTIVITY_EDITOR_ID = 3;
    public static final int INSTALL_APP_ACTIVITY_PIM_ID = 4;
    public static final int INSTALL_APP_ACTIVITY_BROWSER_ID = 5;
    public static final String DOC_LEVEL_RESTRICT_SHARE = "DOC_LEVEL_RESTRICT_SHARE";    
    public static final String DOC_LEVEL_RESTRICT_SECURE_EMAIL = "DOC_LEVEL_RESTRICT_SECURE_EMAIL";
    public static final String DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS= "DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS";
    public static final String DOC_MARKER = "docs.marker";
    public static final String COLLECT_DATA_BROADCAST_ACTION = "com.zalrenex.maas360.android.collect_data";
    public static final String KIOSK_POLICY_PREFS = "KIOSK_POLICY_PREFS";
    public static final String START_UP_DATA_KEY = "START_UP_DATA_KEY";
    public static final String START_UP_DATA_VALUE = "START_UP_DATA_VALUE";
    public static final String MAAS_DOCUMENT_VIEWER_DELEGATOR_ACTION ="com.zalrenex.maas360.android.MaaS360DocumentViewerDelegator.VIEW_ACTION";

    public static final String COPY_PASTE_RESTRICTED = "copyPasteRestricted";

    public static final String CONTAINER_BADGE_ITEM_PIM = "pim";

    public static final String CONTAINER_DELEGATOR_SIGNIN_KEY = "container_signin";
    public static final String SHARED_LIBRARY_NAME = "SHARED_LIBRARY_NAME";
    public static final String SHARED_LIBRARY_SHA1 = "SHARED_LIBRARY_SHA1";
    public static final String SHARED_LIBRARY_DATA = "SHARED_LIBRARY_DATA";
    /**
     * The leading slash lets the value be appended straight onto a directory path that has no
     * trailing separator.
     */
    public static final String COPIED_LIBS_COMPLETE = "/copied_libs_complete";

    public static final String MAAS_DOCSTORE_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfileprovider";
    /**
     * The raw authority is the base docstore authority plus .raw;
     * MAAS_EMAIL_RAW_ATTACHMENT_PROVIDER_AUTHORITY follows the same pattern for email attachments.
     * Each authority string must match exactly to resolve the intended provider.
     */
    public static final String MAAS_DOCSTORE_RAW_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfileprovider.raw";
    public static final String MAAS_DOCSTORE_PROVIDER_FIRST_PARTY_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfirstpartyfileprovider";

    public static final String MAAS_EMAIL_RAW_ATTACHMENT_PROVIDER_AUTHORITY = "com.zalrenex.maas360.email.attachmentprovider.raw";
    public static final String ACTION_CALENDAR_ALERT_SERVICE_COMPLETED = "com.zalrenex.maas360.android.pim.CALENDAR_ALERT_SERVICE_DONE";
    public static final String ACTION_EXCHANGE_ACCOUNT_OBSERVER_DELETION_COMPLETED = "com.zalrenex.maas360.android.pim.ACCOUNT_OBSERVER_DELETION_DONE";

    /**
     * Declaration order sets ordinal() to 0, 1 and 2 and decides compareTo. Inserting or
     * reordering constants shifts both for any code relying on them.
     */
    public enum EMAIL_TYPE{
        NO_EMAIL,SECURE_EMAIL,ALL
    }    

    static {
        // The static initializer runs once during class initialization, after the field
        // initializers declared before it, so the set already exists here. It ends with twelve
        // entries, all lowercase and without a dot. A HashSet lookup is exact, so contains("PDF")
        // or contains(".pdf") is false unless the caller normalises the extension first.
        SECURE_EDITOR_SUPPORTED_EXT.add("xls");
        SECURE_EDITOR_SUPPORTED_EXT.add("xlsx");
        SECURE_EDITOR_SUPPORTED_EXT.add("doc");
        SECURE_EDITOR_SUPPORTED_EXT.add("docx");
        SECURE_EDITOR_SUPPORTED_EXT.add("ppt");
        SECURE_EDITOR_SUPPORTED_EXT.add("pptx");
        SECURE_EDITOR_SUPPORTED_EXT.add("txt");
        SECURE_EDITOR_SUPPORTED_EXT.add("pdf");
        SECURE_EDITOR_SUPPORTED_EXT.add("csv");
        SECURE_EDITOR_SUPPORTED_EXT.add("rtf");
        SECURE_EDITOR_SUPPORTED_EXT.add("hwp");
        SECURE_EDITOR_SUPPORTED_EXT.add("asc");
    }

    /**
     * Keys used in the kiosk policy data.
     */
    public static class KioskPolicy {

        /**
         * KioskPolicy holds only constants and no state. Its keys use camelCase values, and
         * boolean-style keys start with is.
         */
        public static final String KIOSK_MODE_ENABLED = "isKioskModeEnabled";

        public static final String AUTO_REBOOT_DEVICE_ENABLED = "isAutoRebootDeviceEnabled";

        public static final String ADMIN_DISABLED_KIOSK = "isAdminDisabledKioskMode";

        public static final String BLOCK_TASK_MANAGER = "blockTaskManager";

        public static final String ADMIN_DEFINED_PASSCODE = "adminDefinedPasscode";

        public static final String DISABLE_USB = "disableUSB";

        public static final String ENABLE_ADMIN_BYPASS = "enableAdminBypass";

        /**
         * The agent keys form a package name, APK path and version triple. KIOSK_USER_APP_* and
         * KIOSK_APP_* below follow the same name, path and version layout.
         */
        public static final String AGENT_PACKAGE_NAME = "agentPackageName";

        public static final String AGENT_APK_PATH = "agentApkPath";

        public static final String AGENT_VERSION = "agentVersion";

        public static final String KIOSK_USER_APP_PACKAGE_NAME = "kioskUserAppPackageName";

        public static final String KIOSK_USER_APP_PATH = "kioskUserAppPath";

        public static final String KIOSK_USER_APP_VERSION = "kioskUserAppVersion";

        public static final String KIOSK_MODE_TYPE = "kioskModeType";
        
        /**
         * HIDE_STATUS_BAR, HIDE_SYSTEM_BAR and HIDE_NAVIGATION_BAR are separate keys, each with
         * its own entry in the policy data.
         */
        public static final String HIDE_STATUS_BAR = "hideStatusBar";
        
        public static final String HIDE_SYSTEM_BAR = "hideSystemBar";   
        
        public static final String HIDE_NAVIGATION_BAR = "hideNavigationBar";
        
        public static final String BLOCK_MULTI_WINDOW = "blockMultiWindow";

        /**
         * Inside KioskPolicy this simple name refers to this key, kioskAppPackageName, not to the
         * outer package-name constant of the same name. From outside,
         * Constant.KIOSK_APP_PACKAGE_NAME and Constant.KioskPolicy.KIOSK_APP_PACKAGE_NAME are
         * different strings.
         */
        public static final String KIOSK_APP_PACKAGE_NAME = "kioskAppPackageName";

        public static final String KIOSK_APP_PATH = "kioskAppPath";

        public static final String KIOSK_APP_VERSION = "kioskAppVersion";

        /**
         * A separate key from HIDE_STATUS_BAR, so the two settings are stored and read
         * independently.
         */
        public static final String HIDE_STATUS_BAR_EXPANSION = "hideStatusBarExpansion";

        /**
         * The disable, enable and restart flags are three separate keys, so each pending state is
         * its own entry rather than one shared value.
         */
        public static final String IS_DISABLE_KIOSK_MODE_ACTION_PENDING = "isDisableKioskModeActionPending";

        public static final String IS_ENABLE_KIOSK_MODE_ACTION_PENDING = "isEnableKioskModeActionPending";

        public static final String IS_RESTART_DEVICE_ACTION_PENDING = "isRestartDeviceActionPending";
    }
}
