/*
 * Holds int tables, one for each switch over an enum, that map each constant's ordinal to a small
 * case number starting at 1. A switch reads table[constant.ordinal()] and branches on that number.
 * The static block fills every table once, when the class is loaded. Any constant that is never
 * written keeps 0, which matches no case.
 */
package layout;

import animation.AnimationStyle;

// Ordinal-to-case tables used by switch statements over these enums.
public final class EnumSwitchMaps
{
	/**
	 * Sized by the enum's constant count, so every ordinal is a valid index.
	 */
	public static final int[] $SwitchMap$layout$Orientation = new int[Orientation.values().length];
	public static final int[] $SwitchMap$layout$Orientation$;
	public static final int[] $SwitchMap$layout$AlignRule;
	public static final int[] $SwitchMap$layout$AlignRule$;
	public static final int[] $SwitchMap$layout$Orientation$$;
	public static final int[] $SwitchMap$layout$AnimationType;
	public static final int[] $SwitchMap$animation$AnimationStyle;

	static
	{
		// Each Orientation constant is read into a local once and reused by the later Orientation
		// tables.
		Orientation bottom = Orientation.BOTTOM;
		$SwitchMap$layout$Orientation[bottom.ordinal()] = 1;
		Orientation top = Orientation.TOP;
		$SwitchMap$layout$Orientation[top.ordinal()] = 2;
		Orientation left = Orientation.LEFT;
		$SwitchMap$layout$Orientation[left.ordinal()] = 3;
		Orientation right = Orientation.RIGHT;
		$SwitchMap$layout$Orientation[right.ordinal()] = 4;
		// Uses the same numbering as $SwitchMap$layout$Orientation: BOTTOM is 1, TOP 2, LEFT 3 and
		// RIGHT 4.
		$SwitchMap$layout$Orientation$ = new int[Orientation.values().length];
		$SwitchMap$layout$Orientation$[bottom.ordinal()] = 1;
		$SwitchMap$layout$Orientation$[top.ordinal()] = 2;
		$SwitchMap$layout$Orientation$[left.ordinal()] = 3;
		$SwitchMap$layout$Orientation$[right.ordinal()] = 4;
		$SwitchMap$layout$AlignRule = new int[AlignRule.values().length];
		AlignRule alignBalloon = AlignRule.ALIGN_BALLOON;
		$SwitchMap$layout$AlignRule[alignBalloon.ordinal()] = 1;
		AlignRule alignAnchor = AlignRule.ALIGN_ANCHOR;
		$SwitchMap$layout$AlignRule[alignAnchor.ordinal()] = 2;
		$SwitchMap$layout$AlignRule$ = new int[AlignRule.values().length];
		$SwitchMap$layout$AlignRule$[alignBalloon.ordinal()] = 1;
		$SwitchMap$layout$AlignRule$[alignAnchor.ordinal()] = 2;
		// The numbering differs here: LEFT is 1, TOP 2, RIGHT 3 and BOTTOM 4, so this table cannot
		// be swapped for the other two Orientation tables.
		$SwitchMap$layout$Orientation$$ = new int[Orientation.values().length];
		$SwitchMap$layout$Orientation$$[left.ordinal()] = 1;
		$SwitchMap$layout$Orientation$$[top.ordinal()] = 2;
		$SwitchMap$layout$Orientation$$[right.ordinal()] = 3;
		$SwitchMap$layout$Orientation$$[bottom.ordinal()] = 4;
		$SwitchMap$layout$AnimationType = new int[AnimationType.values().length];
		$SwitchMap$layout$AnimationType[AnimationType.ELASTIC.ordinal()] = 1;
		$SwitchMap$layout$AnimationType[AnimationType.CIRCULAR.ordinal()] = 2;
		$SwitchMap$layout$AnimationType[AnimationType.FADE.ordinal()] = 3;
		$SwitchMap$layout$AnimationType[AnimationType.OVERSHOOT.ordinal()] = 4;
		// Only FADE gets a case number, so every other AnimationStyle constant maps to 0.
		$SwitchMap$animation$AnimationStyle = new int[AnimationStyle.values().length];
		$SwitchMap$animation$AnimationStyle[AnimationStyle.FADE.ordinal()] = 1;
	}
}
