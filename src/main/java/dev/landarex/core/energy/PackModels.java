/*
 * Holds a fixed catalogue of pack models, each built from a name, a number and a note wording. One
 * entry is also kept as its own constant, and name lookups walk the list.
 */
package dev.landarex.core.energy;

import dev.landarex.core.text.Wording;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class PackModels {

    public static final PackModels INSTANCE = new PackModels();

    private static final PackModel SONG_PLUS_2025_EV =
            new PackModel("Song PLUS EV (2025 restyle)", 87.0, Wording.PACK_NOTE_OWNER_STATED);

    /**
     * The listed order decides which entry byName returns first when names repeat.
     */
    public static final List<PackModel> ALL = CollectionsKt.listOf(
            SONG_PLUS_2025_EV,
            new PackModel("Leopard 3 / Tai 3", 72.9, Wording.PACK_NOTE_FROM_SPEC),
            new PackModel("Atto 3", 60.5, Wording.PACK_NOTE_FROM_SPEC),
            new PackModel("Seal AWD", 82.5, Wording.PACK_NOTE_FROM_SPEC),
            new PackModel("Han EV", 85.4, Wording.PACK_NOTE_FROM_SPEC));

    private PackModels() {}

    public PackModel getSONG_PLUS_2025_EV() {
        return SONG_PLUS_2025_EV;
    }

    public List<PackModel> getALL() {
        return ALL;
    }

    /**
     * Exact, case-sensitive match; null input or no match gives null.
     */
    public static @Nullable PackModel byName(@Nullable String name) {
        if (name == null) return null;
        for (PackModel m : ALL) {
            if (StringsKt.equals(m.getName(), name, false)) return m;
        }
        return null;
    }
}
