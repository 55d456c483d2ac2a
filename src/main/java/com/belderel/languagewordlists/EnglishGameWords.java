/*
 * Holds only data: a single two-dimensional array of lowercase English words, grouped by word
 * length and read by index, with no methods.
 */
package com.belderel.languagewordlists;

/**
 * Common English words for the games, in five tiers from short to long words; a game picks the
 * tier by its level.
 */
public class EnglishGameWords {

	/**
	 * Tier 0 holds three-letter words, tier 1 four, tier 2 five, tier 3 six or seven and tier 4
	 * eight to eleven. The rows differ in size (39, 33, 35, 28 and 25 words), so a caller must
	 * take each row's own length. Every word is non-empty plain lowercase ASCII, so any index
	 * below a word's length gives a letter. The field is public and not final, so an assignment
	 * anywhere changes what every reader sees.
	 */
	public static String[][] wordsArray = {
		{
			"the", "and", "for", "are", "but", "not", "you", "all", "any", "can", "had", "her",
			"was", "one", "our", "out", "day", "get", "has", "him", "his", "how", "man", "new",
			"now", "old", "see", "two", "way", "who", "boy", "did", "its", "let", "put", "say",
			"she", "too", "use"
		},
		{
			"that", "with", "have", "this", "will", "your", "from", "they", "know", "want", "been",
			"good", "much", "some", "time", "very", "when", "come", "here", "just", "like", "long",
			"make", "many", "more", "only", "over", "such", "take", "than", "them", "well", "were"
		},
		{
			"about", "after", "again", "below", "could", "every", "first", "found", "great",
			"house", "large", "learn", "never", "other", "place", "plant", "point", "right",
			"small", "sound", "spell", "still", "study", "their", "there", "these", "thing",
			"think", "three", "water", "where", "which", "world", "would", "write"
		},
		{
			"always", "answer", "around", "before", "better", "change", "number", "people",
			"letter", "mother", "father", "school", "animal", "family", "friend", "garden",
			"little", "nothing", "picture", "between", "country", "example", "morning", "problem",
			"several", "special", "another", "because"
		},
		{
			"different", "important", "following", "beautiful", "understand", "sometimes",
			"together", "something", "everything", "government", "information", "development",
			"experience", "especially", "community", "education", "knowledge", "attention",
			"necessary", "question", "character", "interest", "remember", "business", "children"
		}
	};
}
