package com.beldavio.app.data.chat

import com.beldavio.app.data.api.SendMessageIn
import com.beldavio.app.data.api.buldukJson
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.io.IOException

/**
 * Открывает SSE-поток ответа на сообщение и превращает его во [Flow] событий [ChatEvent].
 *
 * POST(json)→SSE. Поток холодный: соединение открывается при первом `collect`
 * и обрывается при его отмене.
 *
 * @property json сериализатор тела запроса и событий.
 */
class ChatStream(
    private val client: OkHttpClient,
    private val baseUrl: HttpUrl,
    private val json: Json = buldukJson,
) {
    /** @return [Flow] событий одного ответа; завершается `Done`/`Error` либо терминальной ошибкой. */
    fun send(conversationId: String, text: String): Flow<ChatEvent> = callbackFlow {
        // Открывалось ли соединение: без ответа и до открытия сбой считается отсутствием связи.
        var opened = false

        val body = json.encodeToString(SendMessageIn.serializer(), SendMessageIn(text)).toRequestBody(JSON)
        val request = Request.Builder()
            .url(baseUrl.newBuilder().addPathSegments("v1/conversations/$conversationId/messages").build())
            .header("Accept", "text/event-stream")
            .post(body)
            .build()

        // The request goes out here, so nothing is sent until the flow is collected.
        val eventSource = EventSources.createFactory(client)
            .newEventSource(request, object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    opened = true
                }

                override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                    // A frame without an event field gets the SSE default type "message". parse
                    // does not recognise it, so the frame is skipped.
                    val event = ChatEvent.parse(type ?: "message", data, json) ?: return
                    // Blocks the OkHttp reader thread while the buffer is full, so no event is
                    // dropped. Once the channel is closed, the send just fails.
                    trySendBlocking(event)
                    // Конец хода либо сбой генерации — в обоих случаях штатно завершаем поток.
                    if (event is ChatEvent.Done || event is ChatEvent.Error) channel.close()
                }

                override fun onClosed(eventSource: EventSource) {
                    channel.close()
                }

                override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                    // A 409 is checked first. Otherwise it would fall into the generic
                    // dropped-stream branch, since its response is non-null.
                    channel.close(
                        when {
                            // Ответ на предыдущее сообщение ещё генерируется.
                            response?.code == 409 -> ReplyInProgressException()
                            // Соединение не открывалось и ответа не было — до бэка не достучались.
                            !opened && response == null && t is IOException -> NoConnectionException(t)
                            // Сервер ответил ошибкой или поток оборвался уже после открытия.
                            else -> StreamDroppedException(t ?: IOException("HTTP ${response?.code}"))
                        },
                    )
                }
            })
        // Runs both after a normal close and when the collector cancels, so the HTTP call is
        // cancelled in either case.
        awaitClose {
            eventSource.cancel()
        }
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
