package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * The DMA consent (ad user data) with the source that set it, the ad personalization choice and
 * the origin of the setting. Stored serialized as "source;value;personalization;origin".
 */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
    public final int source;
    public final Boolean adPersonalization;
    public final String origin;
    public final String serialized;

    public DmaConsent(Map<ConsentType, ConsentValue> values, int source, Boolean adPersonalization, String origin) {
        ConsentValue adUserData = values.get(ConsentType.AD_USER_DATA);
        this.values.put(ConsentType.AD_USER_DATA, adUserData == null ? ConsentValue.UNINITIALIZED : adUserData);
        this.source = source;
        this.adPersonalization = adPersonalization;
        this.origin = origin;
        this.serialized = source + ";" + this.values.get(ConsentType.AD_USER_DATA).code + ";"
                + ConsentValue.fromBoolean(adPersonalization).code + ";" + (origin == null ? "" : origin);
    }

    public DmaConsent(Boolean adUserData, int source, Boolean adPersonalization, String origin) {
        this(Map.of(ConsentType.AD_USER_DATA, ConsentValue.fromBoolean(adUserData)), source, adPersonalization, origin);
    }

    /** Reads a stored consent; null (nothing stored) gives an empty one of source 100. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            return new DmaConsent((Boolean) null, ConsentState.NONE, null, null);
        }
        String[] parts = serialized.split(";", 4);
        ConsentValue personalization = ConsentValue.fromCode(parts[2].charAt(0));
        return new DmaConsent(Map.of(ConsentType.AD_USER_DATA, ConsentValue.fromCode(parts[1].charAt(0))),
                Integer.parseInt(parts[0]),
                personalization == ConsentValue.UNINITIALIZED ? null : personalization == ConsentValue.GRANTED,
                parts[3].isEmpty() ? null : parts[3]);
    }

    /** The DMA consent in a start bundle ("granted" / "denied" under "ad_user_data"). */
    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(Map.of(ConsentType.AD_USER_DATA,
                ConsentValue.fromString(bundle.getString(ConsentType.AD_USER_DATA.key))),
                source, personalizationFrom(bundle), null);
    }

    /** The ad personalization choice in a bundle, or null when it holds none. */
    public static Boolean personalizationFrom(Bundle bundle) {
        ConsentValue value = ConsentValue.fromString(bundle.getString(ConsentType.AD_PERSONALIZATION.key));
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }

    @Override
    public String toString() {
        return serialized;
    }
}
