/*
 * Answers whether copy and paste is restricted through a lazily created single instance, asking
 * the default MaaS360DLPSDK each time and answering false while no SDK instance exists.
 */
package com.zalrenex.maas360.android.dlpsdk;

import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;

public final class CopyPasteRestrictionChecker implements ICopypasteRestrictChecker {
    private static CopyPasteRestrictionChecker copyPasteRestrictionChecker;

    private CopyPasteRestrictionChecker() {
        // private constructor
    }

    public static CopyPasteRestrictionChecker getInstance() {
        if (copyPasteRestrictionChecker == null) {
            copyPasteRestrictionChecker = new CopyPasteRestrictionChecker();
        }
        return copyPasteRestrictionChecker;
    }

    @Override
    public boolean isDataProtectionRestrictCopyPaste() {
        // The SDK's flag is read at call time, so later calls to setRestrictCopyPaste take effect
        // at once.
        return (null == MaaS360DLPSDK.getInstance()) ? false :
                MaaS360DLPSDK.getInstance().isRestrictCopyPaste();
    }
}
