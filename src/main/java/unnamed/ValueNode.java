package unnamed;

/**
 * Node whose value parts can be read from and written to an argument.
 */
interface ValueNode {
    /**
     * Returns the nested node at the index, or null when none.
     */
    ValueNode childAt(int index);

    /**
     * Reads the indexed part of the value from the argument.
     */
    void readValue(int index, Argument arg, int aspect);

    /**
     * Writes the indexed part of the value to the argument.
     */
    void writeValue(int index, Argument arg, int aspect);
}
