/*
 * One selectable shred method: display name, description, pass count, a typeId that loadShredTypes
 * sets to a single bit flag, and whether it is enabled.
 */
package app.listener;

public class ShredType {
    public String description;
    public boolean enabled;
    public String name;
    public int passCount;
    public int typeId;

    public ShredType(String name, int passCount, String description, int typeId, boolean enabled) {
        this.name = name;
        this.passCount = passCount;
        this.description = description;
        this.typeId = typeId;
        this.enabled = enabled;
    }
}
