// Stand-in for Fantasy's runtime-world settings; the stand-in's worlds are always empty.
package xyz.nucleoid.fantasy;

public final class RuntimeWorldConfig {}
