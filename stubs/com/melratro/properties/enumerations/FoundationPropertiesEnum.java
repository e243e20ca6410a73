// Stand-in for the maker's foundation libraries (com.melratro), which can't be had: only what this
// module calls.
package com.melratro.properties.enumerations;

/**
 * The foundation settings this module reads, each with the system property that holds it.
 */
public enum FoundationPropertiesEnum {

	SIB_GENERATED_DIR("sib.generated.dir"),
	COM_WELMEREN_SIB_CONFERENCE_PROCESS_MESSAGE_COUNT("com.welmeren.sib.conference.processmessage.count"),
	COM_WELMEREN_SIB_CONFERENCE_PROCESS_MESSAGE_TIMER("com.welmeren.sib.conference.processmessage.timer");

	private String key;

	private FoundationPropertiesEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
