// Stand-in for the platform's SeqColumnType: plain; only the members this project calls.
package kd.bos.list;

/** What a sequence column numbers: bill rows or entry rows. */
public enum SeqColumnType {
	EntitySeq,
	EntryEntitySeq
}
