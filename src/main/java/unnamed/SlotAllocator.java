package unnamed;

/** Finds free link slots for TextSlots. */
final class SlotAllocator {
    /** The first empty slot, or -1. */
    static int firstFree(FileWriter[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) return i;
        }
        return -1;
    }
}
