package app.sdk.core.utils.emoji

/** One emoji that a `:code:` names: the text it is written as. */
class EmojiInfo(val unicode: String)
