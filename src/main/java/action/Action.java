package action;

public class Action extends Element {

		private ActionType type;
		
		public Action() {
			this(null);
		}
		
		@Override
		protected void readAttributes(ParamMap params) {
			super.readAttributes(params);
			// A missing "type" attribute reads as "" and yields ACTION_NONE; an unmapped value
			// yields ACTION_UNKNOWN, not null.
			ActionType t = ActionType.fromString(getStringOr("type", ""));
			if (t!=null) {
				this.setType(t);
			}
		}

		public Action(ParamMap params) {
			super(params);
			// Type is still null here unless super(params) set it, so a parsed Action always ends
			// up with a non-null type.
			if (type==null) {
				type = ActionType.ACTION_NONE;
			}
		}
		
		/**
		 * Skips attribute parsing, so the type is kept exactly as passed, null included.
		 */
		public Action(ActionType type, String id) {
			this.type = type;
			this.id = id;
		}
		
		public ActionType getType() {
			return type;
		}

		public void setType(ActionType type) {
			this.type = type;
		}

		public enum ActionType {
			ACTION_NONE				(""),				// Parsed from the empty string
			ACTION_UNKNOWN			("?"),				// Returned when parsing an action type that has no mapping
			
			ACTION_PROCEED			("proceed"),
			ACTION_SHOW				("show"),
			ACTION_HIDE     		("hide"),
			ACTION_SHOW_BUTTON		("show-button"),
			ACTION_SET_BUTTON		("set-button"),
			ACTION_SHOW_CHECKED		("show-checked"),
			ACTION_SHOW_CORRECT 	("show-correct"),
			ACTION_COLOR_ANSWERS	("color-answers"),

			ACTION_VERIFY 			("verify"),
			ACTION_AUTO_VERIFY 		("auto-verify"),
			ACTION_COMPARE 			("compare"),
			ACTION_WAIT 			("wait"),
			ACTION_DELAY 			("delay"),
			ACTION_IN_ARRAY 		("in-array"),
			ACTION_IF 				("if"),
			ACTION_CHECK_ASSET		("check-asset"),
			ACTION_SET_TAG_PROPERTY ("set-tag-property"),
			ACTION_SET_PROPERTY     ("set-property"),
			ACTION_SET_TEXT			("set-text"),
			ACTION_SET				("set"),
			ACTION_SCROLL 			("scroll"),
			ACTION_SHOW_DIALOG 		("show-dialog"),
			ACTION_HIGHLIGHT 		("highlight"),
			ACTION_REMOVE_HIGHLIGHT	("remove-highlight"),
			ACTION_GOTO_CARD		("goto-card"),
			ACTION_GOTO_ACTION		("goto-action"),
			ACTION_CALL	  			("call"),
			ACTION_RETURN 			("return"),
			ACTION_PLAY_SOUND       ("sound"),
			ACTION_STOP_SOUND		("stop-sound"),
			ACTION_RESUME_SOUND		("resume-sound"),
			
			ACTION_CARD_AUDIO		("audio"),
													
			ACTION_END				("end");

			private String value;
			private ActionType(String value) {
				this.value = value;
			}

			/**
			 * Returns an ActionType value mapping to the given value (case-insensitive).
			 *  # Returns ACTION_NONE if input is the empty string, or
			 *  # Returns ACTION_UNKNOWN if input is null or no mapping is found
			 * @param s
			 * @return An action enum mapping the given string value, or UNKNOWN if s is null
			 * or no mapping is found.
			 */
			public static ActionType fromString(String s) {
				if (s!=null) {
					// The empty string maps to ACTION_NONE; null falls through to ACTION_UNKNOWN.
					if ("".equals(s)) {
						return ACTION_NONE;
					}
					// Takes the first match in declaration order, so values must stay unique. "?"
					// also matches here and yields ACTION_UNKNOWN.
					for (ActionType action: values()) {
						if (s.equalsIgnoreCase(action.value)) {
							return action;
						}
					}
				}
				return ACTION_UNKNOWN;
			}

			public String getValue() {
				return value;
			}

			/**
			 * Gives the attribute string, such as "show-button", not the constant name.
			 */
			@Override
			public String toString() {
				return getValue();
			}
		}
	}
