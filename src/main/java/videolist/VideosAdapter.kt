package videolist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import model.VideoItem
import uk.gov.selrara.weather.android.databinding.VideoItemBinding

/** The rows of the videos tab: thumbnail, title and description; a tap hands the video on. */
class VideosAdapter : RecyclerView.Adapter<VideosAdapter.ViewHolder>() {

    private var videos = emptyList<VideoItem>()
    private var onVideoClick: ((VideoItem) -> Unit)? = null

    fun setOnVideoClickListener(listener: (VideoItem) -> Unit) {
        onVideoClick = listener
    }

    fun setVideos(videos: List<VideoItem>) {
        this.videos = videos
        notifyDataSetChanged()
    }

    override fun getItemCount() = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(VideoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val video = videos[position]
        holder.binding.title.text = video.title
        holder.binding.description.text = video.description
        Picasso.get().load(video.thumbnailUrl).into(holder.binding.thumbnail)
        holder.binding.root.setOnClickListener { onVideoClick?.invoke(video) }
    }

    class ViewHolder(val binding: VideoItemBinding) : RecyclerView.ViewHolder(binding.root)
}
