package unnamed;

/**
 * The animations of each sprite kind, indexed by the frame number that Sprite.setFrame takes.
 * defs[0] is the empty entry that a new sprite starts on.
 */
public final class AnimationSet {

	public final AnimationDef[] defs;

	private AnimationSet(AnimationDef[] defs) {
		this.defs = defs;
	}

	private static final AnimationDef NONE = new AnimationDef(0, 0, 0, 0, 0, 0);

	// Reference points sit at the bottom centre, where the sprite's position is.
	public static final AnimationSet[] sets = {
		// 0 hero: stand, walk, crouch, jump, push, drink, attack
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(84, 16, 24, 1, 8, 23),
				new AnimationDef(85, 16, 24, 4, 8, 23), new AnimationDef(86, 16, 24, 1, 8, 23),
				new AnimationDef(87, 16, 24, 3, 8, 23), new AnimationDef(88, 16, 24, 2, 8, 23),
				new AnimationDef(89, 16, 24, 4, 8, 23), new AnimationDef(90, 16, 24, 3, 8, 23) }),
		// 1 goal
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(91, 16, 24, 4, 8, 23) }),
		// 2 enemy: walk, attack, beaten
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(92, 16, 24, 4, 8, 23),
				new AnimationDef(93, 16, 24, 3, 8, 23), new AnimationDef(94, 16, 24, 1, 8, 23) }),
		// 3 crate
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(97, 16, 16, 1, 8, 15) }),
		// 4 item: one frame a variant
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(95, 8, 8, 6, 4, 7) }),
		// 5 trigger
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(98, 8, 16, 1, 4, 15) }),
		// 6 lever
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(99, 8, 16, 1, 4, 15) }),
		// 7 lift
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(100, 32, 8, 1, 16, 7) }),
		// 8 puff
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(96, 16, 16, 1, 8, 15) }),
		// 9 spring: at rest, pressed
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(102, 16, 8, 2, 8, 7) }),
		// 10 lift top
		new AnimationSet(new AnimationDef[] { NONE, new AnimationDef(101, 8, 8, 1, 4, 7) })
	};
}
