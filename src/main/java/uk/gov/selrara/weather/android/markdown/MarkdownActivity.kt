/*
 * Shows up to two markdown blocks and a link button under a toolbar with up navigation. Callers
 * start it through open or launch, which pack the texts, link and title into intent extras.
 * onCreate reads them back and hides each view whose extra is null. bindMarkdownLink turns the
 * link extra into the button's label and click target.
 */
package uk.gov.selrara.weather.android.markdown

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import uk.gov.selrara.weather.android.databinding.ActivityMarkdownBinding

class MarkdownActivity : AppCompatActivity() {

    companion object ActivityLauncher {

        @JvmStatic
        fun open(context: Context, markdownTop: String) {
            // Only the top text is given; the link, bottom text and title extras are stored as
            // null.
            launch(context, markdownTop)
        }

        fun launch(
            context: Context,
            markdownTop: String,
            markdownUrl: String? = null,
            markdownTextBottom: String? = null,
            activityTitle: String? = null,
        ) {
            // All four keys are always put, even when null, so onCreate always finds extras when
            // started this way.
            val intent = Intent(context, MarkdownActivity::class.java)
            intent.putExtra("markdown_text_top", markdownTop)
            intent.putExtra("markdown_url", markdownUrl)
            intent.putExtra("markdown_text_bottom", markdownTextBottom)
            intent.putExtra("activity_title", activityTitle)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityMarkdownBinding

    private fun openUrl(url: String) {
        // Hands the link to whichever app handles ACTION_VIEW for the parsed URI.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun bindMarkdownLink(link: String) {
        // Expects the "[label](target)" form and uses the first bracket and parenthesis pairs:
        // "[Read more](target)" gives the label "Read more" and the target "target". The closing
        // marks must be present.
        val urlText = link.substring(link.indexOf("[") + 1, link.indexOf("]"))
        val urlTarget = link.substring(link.indexOf("(") + 1, link.indexOf(")"))

        binding.buttonUrl.text = urlText
        binding.buttonUrl.setOnClickListener { openUrl(urlTarget) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMarkdownBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The !! relies on launch having put the extras; starting the activity without extras
        // would throw here.
        val markdownTop = intent.extras!!.getString("markdown_text_top")
        val markdownUrl = intent.extras!!.getString("markdown_url")
        val markdownBottom = intent.extras!!.getString("markdown_text_bottom")

        if (markdownTop != null) {
            binding.markdownViewTop.markdown = markdownTop
        } else {
            binding.markdownViewTop.visibility = View.GONE
        }

        if (markdownUrl != null) {
            bindMarkdownLink(markdownUrl)
        } else {
            binding.buttonUrl.visibility = View.GONE
        }

        if (markdownBottom != null) {
            binding.markdownViewBottom.markdown = markdownBottom
            binding.markdownViewBottom.visibility = View.VISIBLE
        } else {
            binding.markdownViewBottom.visibility = View.GONE
        }

        val toolbar = binding.toolbarMarkdown
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Null when no title was passed; the fallback below then supplies the top document's
        // title.
        supportActionBar!!.title = intent.extras!!.getString("activity_title")

        // Fall back to the document title of the top markdown view
        val title: String? = intent.extras!!.getString("activity_title") ?: binding.markdownViewTop.documentTitle
        if (title != null) {
            setTitle(title)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Every item is reported as handled, so items other than home do nothing here.
        return true
    }
}
