// Stand-in for the e-ID server: places from places.txt, certificates issued for PKCS#10 requests.
package com.melvomex.eid.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequest
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * GET states, states/{code}/cities, address/{postal code}, individual; POST certificate with JSON
 * holding "csr" (URL-safe base64 DER) answers {"traceId", "certificate" (base64 DER)}. The posted
 * JSON is kept as the individual of its Authorization header.
 */
object EidServer {
    private var server: HttpServer? = null
    private val places = EidServer::class.java.getResource("places.txt")!!.readText()
        .lines().filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }
    private val individuals = ConcurrentHashMap<String, String>()
    private val caKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    /** Serves on 127.0.0.1 at the port of [baseUrl] (the app's gss_eid_base_url); once a process. */
    @JvmStatic
    @Synchronized
    fun start(baseUrl: String) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0).apply {
            createContext("/", ::handle)
            start()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.split("/")
        val token = exchange.requestHeaders.getFirst("Authorization").toString()
        var status = 200
        val answer = try {
            when (path.getOrNull(1)) {
                "states" -> if (path.size == 2) list("S", null) else list("C", path[2])
                "address" -> find("P", path[2])?.let { "{\"fullAddress\":\"${it[2]}\"}" }
                "individual" -> individuals[token]
                "certificate" -> issue(token, exchange.requestBody.readBytes().decodeToString())
                else -> null
            } ?: "not found".also { status = 404 }
        } catch (e: Exception) {
            status = 400
            e.toString()
        }
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun find(kind: String, code: String) = places.find { it[0] == kind && it[1] == code }

    /** The states (state == null), or the cities of a known state. */
    private fun list(kind: String, state: String?): String? {
        if (state != null && find("S", state) == null) return null
        return places.filter { it[0] == kind && (state == null || it[3] == state) }.joinToString(",", "[", "]") {
            "{\"code\":${it[1]},\"name\":\"${it[2]}\"" + (state?.let { s -> ",\"stateCode\":$s}" } ?: "}")
        }
    }

    private fun issue(token: String, body: String): String {
        val csr = PKCS10CertificationRequest(Base64.getUrlDecoder()
            .decode(Regex("\"csr\":\"([^\"]+)\"").find(body)!!.groupValues[1]))
        require(csr.isSignatureValid(JcaContentVerifierProviderBuilder().build(csr.subjectPublicKeyInfo))) { "bad csr" }
        val now = System.currentTimeMillis()
        val certificate = X509v3CertificateBuilder(X500Name("CN=e-ID server stand-in"), BigInteger(63, SecureRandom()),
            Date(now - 60_000), Date(now + 365L * 86_400_000), csr.subject, csr.subjectPublicKeyInfo)
            .build(JcaContentSignerBuilder("SHA256withRSA").build(caKey.private)).encoded
        individuals[token] = body
        return "{\"traceId\":\"${UUID.randomUUID()}\",\"certificate\":\"${Base64.getEncoder().encodeToString(certificate)}\"}"
    }
}
