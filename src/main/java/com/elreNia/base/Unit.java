package com.elreNia.base;

/**
 * The unit shown next to a value: byte units for amounts, bit units for speed with bits and
 * per-second byte units for speed (see MathUtils). getName is the text drawn after the value and
 * the text stored under "KLUN" and "KUUN". isKB, isMB and isGB tell only the three byte units.
 */
public enum Unit {

	UNIT_KB("KB"),
	UNIT_MB("MB"),
	UNIT_GB("GB"),
	UNIT_Kb("Kb"),
	UNIT_Mb("Mb"),
	UNIT_Gb("Gb"),
	UNIT_KBS("KB/s"),
	UNIT_MBS("MB/s"),
	UNIT_GBS("GB/s");

	private final String name;

	Unit(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isKB() {
		return this == UNIT_KB;
	}

	public boolean isMB() {
		return this == UNIT_MB;
	}

	public boolean isGB() {
		return this == UNIT_GB;
	}
}
