package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/** The DMA consent (ad user data) with its source, the ad personalization choice and the origin. */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
    public final int source;
    public final Boolean adPersonalization;
    public final String origin;
    /** "source;ad user data;ad personalization;origin", one letter per value. */
    public final String serialized;

    public DmaConsent(Map<ConsentType, ConsentValue> values, int source, Boolean adPersonalization, String origin) {
        ConsentValue adUserData = values.getOrDefault(ConsentType.AD_USER_DATA, ConsentValue.UNINITIALIZED);
        this.values.put(ConsentType.AD_USER_DATA, adUserData);
        this.source = source;
        this.adPersonalization = adPersonalization;
        this.origin = origin;
        serialized = source + ";" + adUserData.code + ";" + ConsentValue.fromBoolean(adPersonalization).code + ";"
                + (origin == null ? "" : origin);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean adPersonalization, String origin) {
        this(Map.of(ConsentType.AD_USER_DATA, ConsentValue.fromBoolean(adUserData)), source, adPersonalization, origin);
    }

    /** A stored consent; null (nothing stored) gives an empty one of source 100. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent((Boolean) null, ConsentState.NONE, null, null);
        }
        String[] parts = serialized.split(";", 4);
        return new DmaConsent(Map.of(ConsentType.AD_USER_DATA, ConsentValue.fromCode(parts[1].charAt(0))),
                Integer.parseInt(parts[0]), ConsentValue.fromCode(parts[2].charAt(0)).toBoolean(),
                parts[3].isEmpty() ? null : parts[3]);
    }

    /** The DMA consent in a bundle ("granted" / "denied" under the type's key). */
    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(Map.of(ConsentType.AD_USER_DATA, ConsentValue.fromString(bundle.getString("ad_user_data"))),
                source, personalizationFrom(bundle), null);
    }

    /** The ad personalization choice in a bundle, or null. */
    public static Boolean personalizationFrom(Bundle bundle) {
        return ConsentValue.fromString(bundle.getString("ad_personalization")).toBoolean();
    }

    @Override
    public String toString() {
        return serialized;
    }
}
