/*
 * Holds only data: a single two-dimensional array of lowercase French words, grouped by word
 * length and read by index, with no methods.
 */
package com.belderel.languagewordlists;

/**
 * Common French words for the games, in five tiers from short to long words; a game picks the
 * tier by its level.
 */
public class FrenchGameWords {

	/**
	 * Tiers run 2–3, 4, 5, 6–7 and 9–13 letters. Some words carry accented letters (été, père,
	 * fête, école), so a letter picked from a word need not be ASCII, and a char comparison only
	 * matches the same accented char. The compiler must read this file in the encoding it was
	 * saved in, or those letters change. The field is public and not final.
	 */
	public static String[][] wordsArray = {
		{
			"le", "la", "de", "et", "un", "une", "il", "ne", "pas", "que", "qui", "sur", "au",
			"en", "du", "ce", "mon", "ton", "son", "moi", "toi", "lui", "eau", "feu", "ami", "été",
			"roi", "bon", "mer", "vie"
		},
		{
			"pour", "avec", "dans", "tout", "mais", "plus", "bien", "être", "elle", "nous", "vous",
			"leur", "très", "jour", "main", "père", "mère", "noir", "vert", "chat", "lune", "fête",
			"lait", "pain", "rire", "nuit", "bleu", "vent", "ciel", "rien"
		},
		{
			"monde", "femme", "homme", "temps", "aussi", "faire", "avoir", "aller", "petit",
			"grand", "blanc", "jaune", "table", "livre", "école", "ville", "rouge", "arbre",
			"fleur", "heure", "route", "porte", "merci", "chien", "avion", "plage", "neige",
			"terre"
		},
		{
			"maison", "enfant", "jardin", "voiture", "famille", "travail", "bonjour", "fenêtre",
			"chemin", "oiseau", "poisson", "cheval", "musique", "journée", "soleil", "village",
			"mariage", "semaine", "cuisine", "sourire", "premier", "dernier", "parler", "manger",
			"courir"
		},
		{
			"maintenant", "important", "différent", "quelquefois", "gouvernement", "information",
			"développement", "connaissance", "bibliothèque", "ordinateur", "restaurant",
			"université", "communauté", "expérience", "température", "naturellement",
			"immédiatement", "magnifique", "anniversaire", "renseignement"
		}
	};
}
