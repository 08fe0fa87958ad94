/*
 * Finds and reads text lines in one image in two stages. recognize resizes the image for the
 * detection model, turns its probability map into boxes in the image's pixels and crops each box.
 * It runs the crops through the recognition model in batches, decodes each row to text and
 * confidence, and keeps the confident, non-blank lines. Each stage is timed in nanoseconds and
 * reported in milliseconds. create loads both models and the dictionary, and infer is the one path
 * to ONNX Runtime for both stages.
 */
package com.brirerex.ocr

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession

import android.content.Context

import com.brirerex.ocr.model.OCRResult
import com.brirerex.ocr.model.OCRRunResult
import com.brirerex.ocr.model.TextBox
import com.brirerex.ocr.postprocess.CTCLabelDecoder
import com.brirerex.ocr.postprocess.DBPostProcessor
import com.brirerex.ocr.preprocess.DetPreprocessor
import com.brirerex.ocr.preprocess.RecPreprocessor
import com.brirerex.ocr.util.ImageUtils
import com.brirerex.ocr.util.YamlUtils

import java.nio.FloatBuffer

import org.opencv.core.Mat

/**
 * PP-OCR on ONNX Runtime: text detection (DB) and line recognition (CTC) over a BGR Mat. Sessions are safe to run
 * from several threads; release() closes them.
 */
class PaddleOCR private constructor(
    private val config: PaddleOCRConfig,
    private val environment: OrtEnvironment,
    private val detSession: OrtSession,
    private val recSession: OrtSession,
    private val decoder: CTCLabelDecoder,
    private val loadTimeMs: Double,
) {
    @Volatile
    private var coldRun = true

    /** The lines found in mat (BGR), boxes in mat's pixels; lines below DROP_SCORE confidence are left out. */
    fun recognize(mat: Mat): OCRRunResult {
        val startedAt = System.nanoTime()
        val det = DetPreprocessor.preprocess(mat, config.detLimitSideLen, config.detLimitType, config.maxSideLen, "BGR")
        val detPreprocessedAt = System.nanoTime()
        val (prob, probShape) = infer(detSession, det.tensorData, det.shape)
        val detInferredAt = System.nanoTime()
        // probShape[2] and probShape[3] are the map's last two dimensions; the image's column and
        // row counts let the boxes come back in the image's pixels.
        val boxes = DBPostProcessor.boxes(
            prob,
            probShape[2].toInt(),
            probShape[3].toInt(),
            mat.cols(),
            mat.rows(),
            config.maxCandidates,
        )
        val detDoneAt = System.nanoTime()

        val crops = boxes.map { ImageUtils.cropTextBox(mat, it) }
        // decoded is indexed by box position, not batch order, so results line up with boxes after
        // the sorted batches fill it in.
        val decoded = arrayOfNulls<Pair<String, Float>>(crops.size)
        val perLineMs = DoubleArray(crops.size)
        val recShapes = mutableListOf<List<Long>>()
        var recPreprocessNs = 0L
        var recInferenceNs = 0L
        var recPostprocessNs = 0L
        try {
            // Lines of like width share a batch, so each is padded as little as possible.
            val order = crops.indices.sortedBy { crops[it].cols().toDouble() / crops[it].rows() }
            // A batch size below 1 is raised to 1, so chunked never gets 0. For example, five
            // crops with batch size 2 give batches of 2, 2 and 1.
            for (batch in order.chunked(config.recBatchSize.coerceAtLeast(1))) {
                val batchStartedAt = System.nanoTime()
                val input = RecPreprocessor.preprocess(batch.map { crops[it] })
                val batchPreprocessedAt = System.nanoTime()
                val (output, shape) = infer(recSession, input.tensorData, input.shape)
                val batchInferredAt = System.nanoTime()
                // The output shape is read as batch, steps and classes, and line i goes back to
                // crop index batch[i].
                decoder.decode(output, shape[0].toInt(), shape[1].toInt(), shape[2].toInt())
                    .forEachIndexed { i, line -> decoded[batch[i]] = line }
                val batchDecodedAt = System.nanoTime()
                recShapes += input.shape.toList()
                recPreprocessNs += batchPreprocessedAt - batchStartedAt
                recInferenceNs += batchInferredAt - batchPreprocessedAt
                recPostprocessNs += batchDecodedAt - batchInferredAt
                // A batch's time is split evenly across its lines: a 30 ms batch of 3 lines books
                // 10 ms to each.
                batch.forEach { perLineMs[it] = ms(batchDecodedAt - batchStartedAt) / batch.size }
            }
        } finally {
            // Releases the crops in finally, so they are freed even when a batch throws.
            crops.forEach { it.release() }
        }
        val recDoneAt = System.nanoTime()

        // A line is kept only with non-blank text and a confidence of at least 0.5, so 0.49 is
        // dropped; kept preserves box order.
        val kept = boxes.indices.filter { decoded[it]!!.let { (text, confidence) -> text.isNotBlank() && confidence >= DROP_SCORE } }
        val results = kept.map { OCRResult(decoded[it]!!.first, decoded[it]!!.second, TextBox(boxes[it])) }
        val detectionMs = ms(detDoneAt - startedAt)
        val recognitionMs = ms(recDoneAt - detDoneAt)
        // totalMs is taken after the filtering, so total minus detection and recognition measures
        // the work after the last batch.
        val totalMs = ms(System.nanoTime() - startedAt)
        val coldLoadMs = if (coldRun) loadTimeMs else 0.0
        coldRun = false
        return OCRRunResult(
            results = results,
            detectionTimeMs = detectionMs,
            detPreprocessMs = ms(detPreprocessedAt - startedAt),
            detInferenceMs = ms(detInferredAt - detPreprocessedAt),
            detPostprocessMs = ms(detDoneAt - detInferredAt),
            recognitionTimeMs = recognitionMs,
            recPreprocessMs = ms(recPreprocessNs),
            recInferenceMs = ms(recInferenceNs),
            recPostprocessMs = ms(recPostprocessNs),
            totalTimeMs = totalMs,
            pipelineOverheadMs = totalMs - detectionMs - recognitionMs,
            coldLoadTimeMs = coldLoadMs,
            lineCount = results.size,
            detInputShape = det.shape.toList(),
            recInputShapes = recShapes,
            perLineRecMs = kept.map { perLineMs[it] },
        )
    }

    /**
     * Closes both sessions, after which recognize can no longer run them.
     */
    fun release() {
        detSession.close()
        recSession.close()
    }

    // Runs the session on one float tensor and returns its first output with that output's shape.
    private fun infer(session: OrtSession, data: FloatArray, shape: LongArray): Pair<FloatArray, LongArray> {
        // use closes both the input and the result, so the output floats are copied into a new
        // array first; only the session's first input name is fed.
        OnnxTensor.createTensor(environment, FloatBuffer.wrap(data), shape).use { input ->
            session.run(mapOf(session.inputNames.first() to input)).use { result ->
                val output = result[0] as OnnxTensor
                val buffer = output.floatBuffer
                return FloatArray(buffer.remaining()).also { buffer.get(it) } to output.info.shape
            }
        }
    }

    /**
     * Converts nanoseconds to milliseconds as a double: 2_500_000 ns gives 2.5 ms.
     */
    private fun ms(nanos: Long) = nanos / 1_000_000.0

    companion object {
        private const val DROP_SCORE = 0.5f

        /** Loads the detection and recognition models and the recognition dictionary from the app's assets. */
        fun create(
            context: Context,
            config: PaddleOCRConfig,
            engineConfig: EngineConfig,
            modelDetPath: String,
            modelRecPath: String,
            dictPath: String,
        ): PaddleOCR {
            // The load time covers the dictionary read and both session creations, and recognize
            // reports it on its first call.
            val startedAt = System.nanoTime()
            val assets = context.assets
            val environment = OrtEnvironment.getEnvironment()
            val dictionary = YamlUtils.characterDict(assets.open(dictPath).use { it.readBytes().toString(Charsets.UTF_8) })
            val detSession = environment.createSession(assets.open(modelDetPath).use { it.readBytes() })
            // If the recognition model fails to load, the detection session that is already open
            // is closed before the error is rethrown.
            val recSession = try {
                environment.createSession(assets.open(modelRecPath).use { it.readBytes() })
            } catch (error: Throwable) {
                detSession.close()
                throw error
            }
            return PaddleOCR(
                config,
                environment,
                detSession,
                recSession,
                CTCLabelDecoder(dictionary),
                (System.nanoTime() - startedAt) / 1_000_000.0,
            )
        }
    }
}
