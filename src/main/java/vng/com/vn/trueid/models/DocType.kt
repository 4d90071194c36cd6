package vng.com.vn.trueid.models

/** The document whose MRZ the text recognizer looks for: an ID card (TD1) or a passport (TD3). */
enum class DocType {
    ID_CARD, PASSPORT
}
