// Stand-in for androidx.window.embedding.EmbeddingRule: no served androidx.window version has the
// embedding API the app calls (see SplitController). Base type of the rules SplitController keeps.
package androidx.window.embedding;

public abstract class EmbeddingRule {
}
