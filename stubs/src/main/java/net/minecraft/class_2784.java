// Stand-in for the game's world border (intermediary class_2784): its centre, size and the three
// further settings the project gives it (kept as given, not enforced: the stand-in has no movement
// physics).
package net.minecraft;

public class class_2784 {
    private double centerX;
    private double centerZ;
    private double size = 6.0E7;
    private double setting11981;
    private double setting11955;
    private int setting11967;

    public void method_11978(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void method_11969(double size) { this.size = size; }

    public void method_11981(double value) { this.setting11981 = value; }

    public void method_11955(double value) { this.setting11955 = value; }

    public void method_11967(int value) { this.setting11967 = value; }

    /** Host: the size (edge length). */
    public double size() { return size; }

    @Override public String toString() {
        return "world border center (" + centerX + ", " + centerZ + ") size " + size
                + " (" + setting11981 + ", " + setting11955 + ", " + setting11967 + ")";
    }
}
