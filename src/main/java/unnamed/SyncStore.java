package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The registered users in memory: the (contact id, number) pairs of the registered_users table,
 * each number normalized as it comes in. A contact is registered while any of its pairs remain.
 */
public final class SyncStore {
    private final Set<Pair<Long, String>> records = new HashSet<>();

    public synchronized void addRecord(Pair<Long, String> record) {
        // Normalizing on the way in lets a number in any format find its stored pair. The set
        // relies on Pair's equals and hashCode.
        records.add(normalized(record));
    }

    public synchronized void updateRecords(Collection<Pair<Long, String>> removed, Collection<Pair<Long, String>> added) {
        // Removals run before additions, so a pair in both lists ends up present.
        for (Pair<Long, String> record : removed) {
            records.remove(normalized(record));
        }
        for (Pair<Long, String> record : added) {
            records.add(normalized(record));
        }
    }

    /**
     * This scans every pair, so the cost grows with the number of rows.
     */
    public synchronized boolean isRegisteredContact(long contactId) {
        for (Pair<Long, String> record : records) {
            if (record.first == contactId) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isRegisteredNumber(String number) {
        // The query is normalized the same way as the stored numbers, so differently formatted
        // forms of one number match.
        final String normalized = PhoneNormalizer.normalizeNumber(number);
        for (Pair<Long, String> record : records) {
            if (record.second.equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    private static Pair<Long, String> normalized(Pair<Long, String> record) {
        return Pair.of(record.first, PhoneNormalizer.normalizeNumber(record.second));
    }
}
