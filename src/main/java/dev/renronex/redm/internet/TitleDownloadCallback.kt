/*
 * Handles the response for one found title's page and then queues a download of that title's
 * cover. For com-x.life links it reads the poster image from the page and stores it as the found
 * title's iconLink; other hosts keep the iconLink they already have. It then calls updateJSON for
 * the stored title's first path, and queues the icon for download as preview.jpg in that folder,
 * with progress going to a PhotoViewAttacherCallback built around the holder. titleIndex selects
 * the stored title in ImprovedFolderManager.titles, while index selects the matching entry in
 * owner.foundTitles.
 */
package dev.renronex.redm.internet

import android.os.Bundle

import dev.renronex.photoview.PhotoViewAttacherCallback
import dev.renronex.redm.helpers.AsyncExecutor
import dev.renronex.redm.internet.downloads.DownloadManager
import dev.renronex.redm.internet.requests.HTTPRequestManager
import dev.renronex.redm.internet.requests.RequestBodyCallback
import dev.renronex.redm.manager.ImprovedFolderManager
import dev.renronex.redm.manager.models.ImprovedTitleInfo

import java.io.EOFException
import java.io.File
import java.net.MalformedURLException
import java.net.URL

import okhttp3.Response

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser

class TitleDownloadCallback(
	private val titleIndex: Int,
	private val owner: TitlesFetcher,
	private val index: Int,
	private val holder: InternetTaskHolder,
) : RequestBodyCallback() {

	@Throws(EOFException::class, MalformedURLException::class)
	override fun onCompleted(request: HTTPRequestManager.Request, response: Response) {
		super.onCompleted(request, response)
		val downloadQueue: ArrayList<DownloadManager.DownloadableFile> = arrayListOf()
		val requestHeaders: ArrayList<DownloadManager.Request.DownloadHeader> = arrayListOf()
		val currentTitle: ImprovedTitleInfo = ImprovedFolderManager.titles[titleIndex]
		val emptyTitleData = Bundle()
		val foundTitles = owner.foundTitles

		// The host of the found title's link chooses the parsing branch, and a host with no branch
		// skips it; URL throws MalformedURLException when the link is not a valid URL.
		when(URL(foundTitles[index].link).host) {
			"mangalib.me" -> { }
			"mangafire.to" -> { }
			"com-x.life" -> {
				// The body is read once as a string and parsed with an empty base URI, so the
				// image attributes keep their raw values and the site origin is prefixed below.
				val titlePage: Document = Parser.parse(response.body!!.string(), "")
				val thumbnail: Element = titlePage
					.body()
					.getElementsByClass("page__poster")[0]
					.getElementsByTag("img")[0]
				foundTitles[index]
					.iconLink = if(thumbnail.hasAttr("data-cfsrc")) {
						"https://com-x.life${thumbnail.attr("data-cfsrc")}"
					} else {
						"https://com-x.life${thumbnail.attr("src")}"
					}
			}
		}

		// paths[0] must be non-null here and below, or the !! throws before anything is queued.
		ImprovedFolderManager.updateJSON(
			1,
			currentTitle.paths[0]!!.path,
			emptyTitleData,
			null
		)
		downloadQueue.add(
			DownloadManager.DownloadableFile(
				URL(foundTitles[index].iconLink),
				File(currentTitle.paths[0]!!.path, "preview.jpg")
			)
		)
		// This check uses the "site" setting rather than the host of the link, so the Referer is
		// added only when that setting is com-x.life.
		if(owner.settings.getString("site", "") == "com-x.life") {
			requestHeaders.add(DownloadManager.Request.DownloadHeader("Referer", "https://com-x.life/"))
		}

		val coverListener = PhotoViewAttacherCallback(27, holder)

		// The listener, the cover flag and the headers are all set before addDownloadRequest
		// receives the request.
		DownloadManager.Request(1).let { request ->
			request.files.addAll(downloadQueue)
			request.listener = coverListener
			request.cover = true
			request.headers.addAll(requestHeaders)

			DownloadManager.addDownloadRequest(request)
		}
	}

	override fun onFailed(request: HTTPRequestManager.Request, e: Exception) {
		super.onFailed(request, e)
		// On request failure nothing is downloaded and only the holder is notified on the main
		// thread.
		AsyncExecutor.executeOnMainThread { this.holder.onFailed(-1) }
	}

}
