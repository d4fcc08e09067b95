package com.evsavio.multiapp.multiapp.data.model;

/**
 * One installed app in the list: its package, its own label, the name shown for it and whether
 * its copy has been activated.
 */
public class OrderRecord {
    public String packageName;
    public String label;
    /**
     * name is what the list shows. label is the app's own label, and a reset puts it back.
     */
    public String name;
    public boolean activated;

    public OrderRecord(String packageName, String label, String name, boolean activated) {
        this.packageName = packageName;
        this.label = label;
        this.name = name;
        this.activated = activated;
    }
}
