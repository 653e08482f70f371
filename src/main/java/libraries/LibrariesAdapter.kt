/*
 * Lists a fixed set of library names and web addresses, one row per pair in the order written. A
 * tap on a row hands that row's address to onClick.
 */
package libraries

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.databinding.LibraryItemBinding

/** The open-source libraries bundled with the app; a tap on one hands on its web page. */
class LibrariesAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<LibrariesAdapter.Holder>() {

    /**
     * Keeps the row's view binding, so binding a position can set its texts without looking the
     * views up again.
     */
    class Holder(val binding: LibraryItemBinding) : RecyclerView.ViewHolder(binding.root)

    private val libraries = listOf(
        "AndroidX" to "https://developer.android.com/jetpack/androidx",
        "Material Components" to "https://github.com/material-components/material-components-android",
        "Kotlin" to "https://kotlinlang.org",
        "Dagger" to "https://dagger.dev",
        "RxJava" to "https://github.com/ReactiveX/RxJava",
        "RxAndroid" to "https://github.com/ReactiveX/RxAndroid",
        "OkHttp" to "https://square.github.io/okhttp/",
        "Retrofit" to "https://square.github.io/retrofit/",
        "Gson" to "https://github.com/google/gson",
        "Picasso" to "https://square.github.io/picasso/",
        "Joda-Time" to "https://www.joda.org/joda-time/",
        "Markwon" to "https://github.com/noties/Markwon",
        "commonmark-java" to "https://github.com/commonmark/commonmark-java",
        "Timber" to "https://github.com/JakeWharton/timber",
    )

    /**
     * The count is the size of the fixed list, which is 14 rows.
     */
    override fun getItemCount() = libraries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LibraryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (name, url) = libraries[position]
        holder.binding.libraryName.text = name
        holder.binding.libraryUrl.text = url
        // The listener is set on every bind, so a recycled row drops its old address and a tap
        // passes the address of the pair now shown.
        holder.binding.root.setOnClickListener { onClick(url) }
    }
}
