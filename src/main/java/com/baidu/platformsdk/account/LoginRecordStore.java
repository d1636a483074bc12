/*
 * Keeps a short history of login records in app-private files, one file per account type, each
 * holding a JSON array encoded by PayloadCodec. Each operation maps a uid type to a file name (0,
 * 2 and 1 everywhere, 4 only when saving) and reads that file into a fresh list. It then changes
 * the list in memory and writes the whole list back. A second, legacy list goes through the same
 * load, change and save calls after the primary one. Removals and updates write only when they
 * changed something, while saving always writes. Lookups that span several files join their
 * contents into one list and rank it with sort helpers and merge routines. Every entry point is
 * synchronized on the store, so one read-modify-write cycle finishes before another starts.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.crypto.PayloadCodec;
import com.baidu.platformsdk.utils.DeviceUtil;
import com.baidu.platformsdk.utils.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private and final; an instance holds only the account type, and every list it works on
 * is a local rebuilt from disk on each call rather than cached.
 */
final class LoginRecordStore {
    /**
     * Only getRecordFilePath uses this name, joining it to the storage root directory.
     */
    private static final String DATA_FILE_NAME = "com.baidu.plaformsdk";
    /**
     * Per-file cap kept by addOrReplaceRecord, where a sixth distinct record evicts the one with
     * the oldest sign time; also used as the initial list capacity.
     */
    private static final int MAX_RECORDS = 5;
    /**
     * One record file per uid type: 0 uses FILE_BD, 2 uses FILE_91, 1 uses FILE_DK and 4 uses
     * FILE_AUTH. Only saveLoginUser writes FILE_AUTH, and only findBestRecord and
     * hasRecordsForFlags read it.
     */
    private static final String FILE_BD = "bdp_bd";
    private static final String FILE_91 = "bdp_91";
    private static final String FILE_DK = "bdp_dk";
    private static final String FILE_AUTH = "bdp_auth";

    /**
     * Selects which files findBestRecord and hasRecordsForFlags scan; it stays 0, the widest set,
     * until setAccountType is called.
     */
    private int accountType;

    /**
     * Must be called before findBestRecord or hasRecordsForFlags for them to scan any set other
     * than the one for type 0.
     */
    void setAccountType(Context context, int accountType) {
        this.accountType = accountType;
    }

    /**
     * Only findBestRecord checks this before reading; other methods read without it, and any read
     * error there is swallowed by readRecordsFile.
     */
    boolean isStorageReady(Context context) {
        return DeviceUtil.isStorageReady(context);
    }

    synchronized PassportInfo findLoginRecord(Context context, AutoLoginToken token) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        String FILE_NAME = null;

        // Uid type 4 or any other value leaves FILE_NAME null, so the method returns null without
        // reading anything.
        int uidType = token.getUidType();
        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        }

        if (!TextUtils.isEmpty(FILE_NAME)) {
            readRecordsFile(context, primary, FILE_NAME);
            // Scans from the end because addOrReplaceRecord appends each saved record last, so the
            // most recently appended match is returned.
            for (int i = primary.size() - 1; i >= 0; i--) {
                PassportInfo info = primary.get(i);
                if (info.getToken().isSameAccount(token)) {
                    return info;
                }
            }

            // The legacy list is consulted only when the primary file has no match.
            loadLegacyRecords(context, legacy, FILE_NAME);
            for (int i = legacy.size() - 1; i >= 0; i--) {
                PassportInfo info = legacy.get(i);
                if (info.getToken().isSameAccount(token)) {
                    return info;
                }
            }
        }

        return null;
    }

    synchronized void removeRecordsForToken(Context context, AutoLoginToken token) {
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        String FILE_NAME = null;

        int uidType = token.getUidType();
        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        }

        if (TextUtils.isEmpty(FILE_NAME)) {
            return;
        }

        // Each file is rewritten only if removeMatchingToken reported a removal, so a miss costs
        // no write.
        readRecordsFile(context, primary, FILE_NAME);
        if (removeMatchingToken(primary, token)) {
            writeRecordsFile(context, primary, FILE_NAME);
        }

        loadLegacyRecords(context, legacy, FILE_NAME);
        if (removeMatchingToken(legacy, token)) {
            saveLegacyRecords(context, legacy, FILE_NAME);
        }
    }

    /**
     * Walks from the last index down so that removing index i does not shift entries not yet
     * visited; every matching entry is removed, not just the first.
     */
    private boolean removeMatchingToken(List<PassportInfo> records, AutoLoginToken token) {
        boolean removed = false;
        int i = records.size() - 1;
        while (i >= 0) {
            if (records.get(i).getToken().isSameAccount(token)) {
                records.remove(i);
                removed = true;
            }
            i--;
        }
        return removed;
    }

    /**
     * account must not be null, since removeMatchingUser calls account.equals on it. Unlike the
     * token variant, a record matches when either its account or its login name equals the string.
     */
    synchronized void removeRecordsForUser(Context context, int uidType, String account) {
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        String FILE_NAME = null;

        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        }

        if (TextUtils.isEmpty(FILE_NAME)) {
            return;
        }

        readRecordsFile(context, primary, FILE_NAME);
        if (removeMatchingUser(primary, account)) {
            writeRecordsFile(context, primary, FILE_NAME);
        }

        loadLegacyRecords(context, legacy, FILE_NAME);
        if (removeMatchingUser(legacy, account)) {
            saveLegacyRecords(context, legacy, FILE_NAME);
        }
    }

    /**
     * Same backward walk as removeMatchingToken; a record whose account or login name is null
     * simply fails that equals test.
     */
    private boolean removeMatchingUser(List<PassportInfo> records, String account) {
        boolean removed = false;
        int i = records.size() - 1;
        while (i >= 0) {
            PassportInfo info = records.get(i);
            if (account.equals(info.getAccount()) || account.equals(info.getLoginName())) {
                records.remove(i);
                removed = true;
            }
            i--;
        }
        return removed;
    }

    /**
     * Picks the record to auto-login with across every file allowed by accountType. All primary
     * records go into one list and all legacy records into another, then mergeAndPick chooses
     * between them. Returns null when storage is not ready or no candidate has a valid token.
     */
    synchronized PassportInfo findBestRecord(Context context) {
        if (!isStorageReady(context)) {
            return null;
        }

        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS * 3);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS * 3);

        // Type 0 reads all four files, 2 reads bd, 91 and auth, 1 reads bd, dk and auth, and 4
        // reads bd and auth. Any other type reads nothing and ends with null; file order inside a
        // list does not matter because mergeAndPick sorts it.
        if (accountType == 0) {
            readRecordsFile(context, primary, FILE_BD);
            readRecordsFile(context, primary, FILE_91);
            readRecordsFile(context, primary, FILE_DK);
            readRecordsFile(context, primary, FILE_AUTH);
            loadLegacyRecords(context, legacy, FILE_BD);
            loadLegacyRecords(context, legacy, FILE_91);
            loadLegacyRecords(context, legacy, FILE_DK);
            loadLegacyRecords(context, legacy, FILE_AUTH);
        } else if (accountType == 2) {
            readRecordsFile(context, primary, FILE_BD);
            readRecordsFile(context, primary, FILE_91);
            loadLegacyRecords(context, legacy, FILE_BD);
            loadLegacyRecords(context, legacy, FILE_91);
            readRecordsFile(context, primary, FILE_AUTH);
        } else if (accountType == 1) {
            readRecordsFile(context, primary, FILE_BD);
            readRecordsFile(context, primary, FILE_DK);
            readRecordsFile(context, primary, FILE_AUTH);
            loadLegacyRecords(context, legacy, FILE_BD);
            loadLegacyRecords(context, legacy, FILE_DK);
            loadLegacyRecords(context, legacy, FILE_AUTH);
        }

        // A separate if rather than another else-if, but the values differ, so at most one branch
        // runs.
        if (accountType == 4) {
            readRecordsFile(context, primary, FILE_BD);
            readRecordsFile(context, primary, FILE_AUTH);
            loadLegacyRecords(context, legacy, FILE_BD);
            loadLegacyRecords(context, legacy, FILE_AUTH);
        }

        return mergeAndPick(primary, legacy);
    }

    /**
     * Looks only at the FILE_BD primary file and returns the first record in file order that has a
     * valid token and is a guest, with no storage check and no legacy list.
     */
    synchronized PassportInfo findDefaultRecord(Context context) {
        List<PassportInfo> records = new ArrayList<PassportInfo>(MAX_RECORDS * 3);
        readRecordsFile(context, records, FILE_BD);
        int i = 0;
        while (i < records.size()) {
            PassportInfo info = records.get(i);
            if (info.hasValidToken() && info.isGuest()) {
                return info;
            }
            i++;
        }
        return null;
    }

    /**
     * Bit 1 of flags asks about primary files and bit 2 about legacy lists, and the method returns
     * true as soon as any selected file yields a record. Type 2 skips FILE_AUTH here, and type 4
     * or any other type always gives false.
     */
    synchronized boolean hasRecordsForFlags(Context context, int flags) {
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS * 3);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS * 3);

        if (accountType == 0) {
            if ((flags & 1) != 0) {
                // The shared list is only appended to, but the || chain stops at the first
                // non-empty read, so each size test after an empty file reflects just the next
                // file.
                if (hasStoredRecords(context, primary, FILE_BD)
                        || hasStoredRecords(context, primary, FILE_91)
                        || hasStoredRecords(context, primary, FILE_DK)
                        || hasStoredRecords(context, primary, FILE_AUTH)) {
                    return true;
                }
            }
            if ((flags & 2) != 0 && (hasLegacyRecords(context, legacy, FILE_BD)
                    || hasLegacyRecords(context, legacy, FILE_91)
                    || hasLegacyRecords(context, legacy, FILE_DK)
                    || hasLegacyRecords(context, legacy, FILE_AUTH))) {
                return true;
            }
        } else if (accountType == 2) {
            if ((flags & 1) != 0 && (hasStoredRecords(context, primary, FILE_BD)
                    || hasStoredRecords(context, primary, FILE_91))) {
                return true;
            }
            if ((flags & 2) != 0
                    && (hasLegacyRecords(context, legacy, FILE_BD)
                            || hasLegacyRecords(context, legacy, FILE_91))) {
                return true;
            }
        } else if (accountType == 1) {
            if ((flags & 1) != 0 && (hasStoredRecords(context, primary, FILE_BD)
                    || hasStoredRecords(context, primary, FILE_DK)
                    || hasStoredRecords(context, primary, FILE_AUTH))) {
                return true;
            }
            if ((flags & 2) != 0
                    && (hasLegacyRecords(context, legacy, FILE_BD)
                            || hasLegacyRecords(context, legacy, FILE_DK)
                            || hasLegacyRecords(context, legacy, FILE_AUTH))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends into out and tests its total size, so anything already in the list also counts.
     */
    private boolean hasStoredRecords(Context context, List<PassportInfo> out, String FILE_NAME) {
        readRecordsFile(context, out, FILE_NAME);
        return out.size() > 0;
    }

    private boolean hasLegacyRecords(Context context, List<PassportInfo> out, String FILE_NAME) {
        loadLegacyRecords(context, out, FILE_NAME);
        return out.size() > 0;
    }

    /**
     * Orders valid-token records before invalid ones, then newer sign time first. Example: valid
     * at 100, invalid at 900 and valid at 300 sort to valid 300, valid 100, invalid 900.
     */
    private static void sortByValidThenTime(List<PassportInfo> records) {
        Collections.sort(records, new Comparator<PassportInfo>() {
            public int compare(PassportInfo a, PassportInfo b) {
                return compareValidThenTime(a, b);
            }

            public int compareValidThenTime(PassportInfo a, PassportInfo b) {
                if (a.hasValidToken() && !b.hasValidToken()) {
                    return -1;
                }
                if (!a.hasValidToken() && b.hasValidToken()) {
                    return 1;
                }
                long t1 = a.getSignMillis();
                long t2 = b.getSignMillis();
                if (t1 > t2) {
                    return -1;
                }
                if (t1 < t2) {
                    return 1;
                }
                // Equal keys compare as 0, and Collections.sort is stable, so such records keep
                // their file order.
                return 0;
            }
        });
    }

    /**
     * Newest sign time first, ignoring token validity, so that index 0 in mergeAndPick is the most
     * recent primary record.
     */
    private static void sortByTime(List<PassportInfo> records) {
        Collections.sort(records, new Comparator<PassportInfo>() {
            public int compare(PassportInfo a, PassportInfo b) {
                return compareTime(a, b);
            }

            public int compareTime(PassportInfo a, PassportInfo b) {
                long t1 = a.getSignMillis();
                long t2 = b.getSignMillis();
                if (t1 > t2) {
                    return -1;
                }
                if (t1 < t2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    private PassportInfo mergeAndPick(List<PassportInfo> primary, List<PassportInfo> secondary) {
        int primarySize = primary.size();
        // With no primary records the answer is the first valid secondary record after sorting,
        // which is the newest valid one, or null if none is valid.
        if (primarySize <= 0) {
            sortByValidThenTime(secondary);
            for (int i = 0; i < secondary.size(); i++) {
                PassportInfo info = secondary.get(i);
                if (info.hasValidToken()) {
                    return info;
                }
            }
            return null;
        }

        sortByTime(primary);
        // best is the newest primary record even if its token is invalid; validity is checked only
        // at the end.
        PassportInfo best = primary.get(0);
        long bestTime = best.getSignMillis();

        PassportInfo match = null;
        int idx = 0;
        while (idx < secondary.size()) {
            PassportInfo legacy = secondary.get(idx);
            // Only the first secondary record with the same token is merged; the loop breaks right
            // after it.
            if (best.isSameToken(legacy)) {
                match = legacy;
                long legacyTime = legacy.getSignMillis();
                // A tie goes to the primary record. Example: best at 2000 and legacy at 1500 keeps
                // best, which borrows the legacy login name or session only where its own is
                // empty.
                if (bestTime >= legacyTime) {
                    if (TextUtils.isEmpty(best.getLoginName())
                            && !TextUtils.isEmpty(legacy.getLoginName())) {
                        best.setLoginName(legacy.getLoginName());
                    }
                    if (TextUtils.isEmpty(best.getPassportSession())
                            && !TextUtils.isEmpty(legacy.getPassportSession())) {
                        best.setPassportSession(legacy.getPassportSession(),
                                legacy.getPassportSessionTime());
                    }
                    match = best;
                } else {
                    // The legacy record is strictly newer, so it becomes the result and borrows
                    // best's login name or session where its own are empty.
                    if (!TextUtils.isEmpty(best.getLoginName())
                            && TextUtils.isEmpty(legacy.getLoginName())) {
                        match.setLoginName(best.getLoginName());
                    }
                    if (!TextUtils.isEmpty(best.getPassportSession())
                            && TextUtils.isEmpty(legacy.getPassportSession())) {
                        match.setPassportSession(best.getPassportSession(),
                                best.getPassportSessionTime());
                    }
                }
                break;
            }
            idx++;
        }

        // Without a same-token secondary record best is used as is. A result with an invalid token
        // yields null rather than a fallback to older records.
        PassportInfo result = match != null ? match : best;
        if (result.hasValidToken()) {
            return result;
        }
        return null;
    }

    /**
     * Puts records that have an account first, then newer sign time first; mergeIntoPrimary needs
     * this order to stop at the first record without an account.
     */
    private void sortByPrimaryThenTime(List<PassportInfo> records) {
        Collections.sort(records, new Comparator<PassportInfo>() {
            public int compare(PassportInfo a, PassportInfo b) {
                return compareValidThenTime(a, b);
            }

            public int compareValidThenTime(PassportInfo a, PassportInfo b) {
                if (a.hasAccount() && !b.hasAccount()) {
                    return -1;
                }
                if (!a.hasAccount() && b.hasAccount()) {
                    return 1;
                }
                long t1 = a.getSignMillis();
                long t2 = b.getSignMillis();
                if (t1 > t2) {
                    return -1;
                }
                if (t1 < t2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Builds the list for loadMergedRecords: non-guest records that have an account, newest first,
     * each updated in place from its same-token secondary record.
     */
    private List<PassportInfo> mergeIntoPrimary(List<PassportInfo> primary,
            List<PassportInfo> secondary) {
        List<PassportInfo> result = new ArrayList<PassportInfo>(primary.size());
        sortByPrimaryThenTime(primary);

        for (int i = 0; i < primary.size(); i++) {
            PassportInfo record = primary.get(i);
            // After sortByPrimaryThenTime every later record also lacks an account, so the loop
            // can stop here.
            if (!record.hasAccount()) {
                break;
            }
            // Guests are left out of the result but do not end the loop.
            if (!record.isGuest()) {
                result.add(record);
                long recordTime = record.getSignMillis();

                for (int j = 0; j < secondary.size(); j++) {
                    PassportInfo legacy = secondary.get(j);
                    if (record.isSameToken(legacy)) {
                        // A newer secondary record supplies both its token and its session; the
                        // empty-field fills below then run on the updated record.
                        if (recordTime < legacy.getSignMillis()) {
                            record.setToken(legacy.getToken());
                            record.setPassportSession(legacy.getPassportSession(),
                                    legacy.getPassportSessionTime());
                        }
                        if (TextUtils.isEmpty(record.getLoginName())
                                && !TextUtils.isEmpty(legacy.getLoginName())) {
                            record.setLoginName(legacy.getLoginName());
                        }
                        if (TextUtils.isEmpty(record.getPassportSession())
                                && !TextUtils.isEmpty(legacy.getPassportSession())) {
                            record.setPassportSession(legacy.getPassportSession(),
                                    legacy.getPassportSessionTime());
                        }
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uid type 4 or an unknown type leaves both lists empty, so the result is an empty list. The
     * merge changes only the in-memory records and nothing is written back.
     */
    synchronized List<PassportInfo> loadMergedRecords(Context context, int uidType) {
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        String FILE_NAME = null;

        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        }

        if (!TextUtils.isEmpty(FILE_NAME)) {
            readRecordsFile(context, primary, FILE_NAME);
            loadLegacyRecords(context, legacy, FILE_NAME);
        }

        return mergeIntoPrimary(primary, legacy);
    }

    /**
     * Stores a login in the file for its uid type (4 maps to FILE_AUTH only here), then copies the
     * stored login name and session back into user. Returns false for third-party users or
     * unmapped uid types and true otherwise, even when the write failed, since writeRecordsFile
     * swallows errors.
     */
    synchronized boolean saveLoginUser(Context context, LoginUser user, long loginTimeMs) {
        if (user.isThirdParty()) {
            return false;
        }

        int uidType = user.getAutoLoginToken().getUidType();
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        PassportInfo newRecord = PassportInfo.fromLoginUser(user, loginTimeMs);
        String FILE_NAME = null;

        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        } else if (uidType == 4) {
            FILE_NAME = FILE_AUTH;
        }

        if (TextUtils.isEmpty(FILE_NAME)) {
            return false;
        }

        readRecordsFile(context, primary, FILE_NAME);
        // addOrReplaceRecord may copy the replaced entry's login name or session into newRecord,
        // which is why the fills below read from newRecord after this call.
        addOrReplaceRecord(primary, newRecord);
        writeRecordsFile(context, primary, FILE_NAME);

        // Sets the local account name only when user has none; the result decides whether the
        // legacy pass below tries again.
        boolean updated = fillUserNameFromRecord(newRecord, user);
        fillAccessTokenFromRecord(newRecord, user);

        // Only non-guest users also go through the legacy list, with the same replace and fill
        // steps.
        if (user.isNotGuest()) {
            loadLegacyRecords(context, legacy, FILE_NAME);
            addOrReplaceRecord(legacy, newRecord);
            saveLegacyRecords(context, legacy, FILE_NAME);

            if (!updated) {
                fillUserNameFromRecord(newRecord, user);
            }
            fillAccessTokenFromRecord(newRecord, user);
        }

        return true;
    }

    /**
     * Returns true only when it set a name, that is when target had none and the record has one.
     */
    private static boolean fillUserNameFromRecord(PassportInfo source, LoginUser target) {
        String loginName = source.getLoginName();
        if (TextUtils.isEmpty(target.getLocalAccountName()) && !TextUtils.isEmpty(loginName)) {
            target.setLocalAccountName(loginName);
            return true;
        }
        return false;
    }

    /**
     * An empty session leaves the target untouched; a non-empty one overwrites whatever BDUSS the
     * target held.
     */
    private static boolean fillAccessTokenFromRecord(PassportInfo source, LoginUser target) {
        String passportSession = source.getPassportSession();
        if (!TextUtils.isEmpty(passportSession)) {
            target.setBaiduBDUSS(passportSession);
            return true;
        }
        return false;
    }

    /**
     * Keeps at most MAX_RECORDS entries and one per token. The new record is always appended last,
     * which the backward scans in findLoginRecord depend on.
     */
    private void addOrReplaceRecord(List<PassportInfo> records, PassportInfo newRecord) {
        int matchIndex = -1;
        int oldestIndex = -1;
        long oldestTime = Long.MAX_VALUE;
        int i = 0;
        // The scan stops at the first same-token entry, so the oldest index covers only entries
        // before a match.
        for (; i < records.size(); i++) {
            PassportInfo existing = records.get(i);
            if (existing.isSameToken(newRecord)) {
                matchIndex = i;
                break;
            }
            long existingTime = existing.getSignMillis();
            if (existingTime < oldestTime) {
                oldestIndex = i;
                oldestTime = existingTime;
            }
        }

        if (matchIndex != -1) {
            PassportInfo existing = records.remove(matchIndex);
            records.add(newRecord);
            String newLoginName = newRecord.getLoginName();
            String oldLoginName = existing.getLoginName();
            if (TextUtils.isEmpty(newLoginName) && !TextUtils.isEmpty(oldLoginName)) {
                newRecord.setLoginName(oldLoginName);
            }
            // Only for uid type 0, a newer non-empty session on the replaced entry is kept.
            // Example: existing session time 500 and new 300 copy the existing session and its
            // time 500 into newRecord.
            if (newRecord.getToken().getUidType() == 0) {
                String oldSession = existing.getPassportSession();
                if (newRecord.getPassportSessionTime() < existing.getPassportSessionTime()
                        && !TextUtils.isEmpty(oldSession)) {
                    newRecord.setPassportSession(oldSession, existing.getPassportSessionTime());
                }
            }
        } else if (oldestIndex != -1) {
            // Eviction drops the entry with the smallest sign time, the first one on ties.
            // Example: times 10, 40, 20, 50 and 30 plus a new token remove the 10 entry, and the
            // list stays at five.
            if (records.size() >= MAX_RECORDS) {
                records.remove(oldestIndex);
                records.add(newRecord);
            } else {
                records.add(newRecord);
            }
        } else {
            // Reached only for an empty list.
            records.add(newRecord);
        }
    }

    /**
     * Updates just the first matching entry, stamping its sign time and setting its token's sign
     * to the empty string; the boolean tells the caller whether to rewrite the file.
     */
    private boolean updateTimeForToken(List<PassportInfo> records, AutoLoginToken token,
            long timeMs) {
        int i = 0;
        boolean result = false;
        for (; i < records.size(); i++) {
            PassportInfo info = records.get(i);
            if (info.getToken().isSameAccount(token)) {
                info.setSignMillis(timeMs);
                info.getToken().setSign("");
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Uid type 4 and unknown types return without touching any file; each list is rewritten only
     * when a match was updated.
     */
    synchronized void updateLoginTime(Context context, AutoLoginToken token, long timeMs) {
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        String FILE_NAME = null;

        int uidType = token.getUidType();
        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        }

        if (TextUtils.isEmpty(FILE_NAME)) {
            return;
        }

        readRecordsFile(context, primary, FILE_NAME);
        if (updateTimeForToken(primary, token, timeMs)) {
            writeRecordsFile(context, primary, FILE_NAME);
        }

        loadLegacyRecords(context, legacy, FILE_NAME);
        if (updateTimeForToken(legacy, token, timeMs)) {
            saveLegacyRecords(context, legacy, FILE_NAME);
        }
    }

    /**
     * Like updateTimeForToken, but it leaves the token's sign alone, clears the passport session
     * instead and stamps the session time with timeMs.
     */
    private boolean updateTimeAndNameForToken(List<PassportInfo> records, AutoLoginToken token,
            long timeMs) {
        boolean result = false;
        int i = 0;
        while (i < records.size()) {
            PassportInfo info = records.get(i);
            if (info.getToken().isSameAccount(token)) {
                info.setSignMillis(timeMs);
                info.setPassportSession("", timeMs);
                result = true;
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Same file mapping and rewrite-on-change flow as updateLoginTime, using
     * updateTimeAndNameForToken.
     */
    synchronized void updateLoginTimeAndName(Context context, AutoLoginToken token, long timeMs) {
        ArrayList<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        ArrayList<PassportInfo> legacy = new ArrayList<PassportInfo>(MAX_RECORDS);
        String FILE_NAME = null;

        int uidType = token.getUidType();
        if (uidType == 0) {
            FILE_NAME = FILE_BD;
        } else if (uidType == 2) {
            FILE_NAME = FILE_91;
        } else if (uidType == 1) {
            FILE_NAME = FILE_DK;
        }

        if (TextUtils.isEmpty(FILE_NAME)) {
            return;
        }

        readRecordsFile(context, primary, FILE_NAME);
        if (updateTimeAndNameForToken(primary, token, timeMs)) {
            writeRecordsFile(context, primary, FILE_NAME);
        }

        loadLegacyRecords(context, legacy, FILE_NAME);
        if (updateTimeAndNameForToken(legacy, token, timeMs)) {
            saveLegacyRecords(context, legacy, FILE_NAME);
        }
    }

    /**
     * A missing file, a decode failure or malformed JSON is printed and swallowed, so the caller
     * just sees fewer records; entries parsed before a failure stay in out. Records are appended,
     * so several files can build up in one list.
     */
    private void readRecordsFile(Context context, List<PassportInfo> out, String FILE_NAME) {
        try {
            parseRecords(out, context.openFileInput(FILE_NAME), true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeRecordsFile(Context context, List<PassportInfo> records, String FILE_NAME) {
        try {
            // Mode 0 is Context.MODE_PRIVATE: the file is replaced, not appended to, with the full
            // current list.
            FileOutputStream output = context.openFileOutput(FILE_NAME, 0);
            serializeRecords(context, records, output);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLegacyRecords(Context context, List<PassportInfo> out, String FILE_NAME) {
    }

    private void saveLegacyRecords(Context context, List<PassportInfo> records, String FILE_NAME) {
    }

    /**
     * Reads the whole stream in 128-byte chunks and decodes it with PayloadCodec into JSON text.
     * Empty text adds nothing. Entries for which fromJson returns null are skipped, and an element
     * that is not a JSONObject throws ClassCastException, which readRecordsFile catches.
     */
    private void parseRecords(List<PassportInfo> out, FileInputStream input, boolean legacyFormat)
            throws IOException, JSONException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[128];
        for (;;) {
            int n = input.read(chunk);
            if (n == -1) {
                break;
            }
            buffer.write(chunk, 0, n);
        }
        input.close();
        String content = PayloadCodec.decode(buffer.toByteArray());

        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONArray array = new JSONArray(content);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = (JSONObject) array.get(i);
            PassportInfo info = PassportInfo.fromJson(obj);
            if (info != null) {
                out.add(info);
            }
        }
    }

    /**
     * Writes the encoded array of every record toJson can represent, then closes the stream. If
     * encode returns null nothing is written, and because the file was already opened in private
     * mode it ends up empty.
     */
    private void serializeRecords(Context context, List<PassportInfo> records,
            FileOutputStream output) throws IOException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < records.size(); i++) {
            PassportInfo info = records.get(i);
            JSONObject obj = PassportInfo.toJson(info);
            if (obj != null) {
                array.put(obj);
            }
        }
        String content = array.toString();
        byte[] encoded = PayloadCodec.encode(content);
        if (encoded != null) {
            output.write(encoded);
        }
        output.close();
    }

    /**
     * Joins the storage root directory and DATA_FILE_NAME with the platform separator.
     */
    private static String getRecordFilePath() {
        return StorageUtil.getRootDir() + File.separator + DATA_FILE_NAME;
    }
}
