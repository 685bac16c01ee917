// Stand-in for the sign SDK's certificate reader: the fields that getCertificateDetail shows.
package co.faraz.sdk.utils

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1String
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x500.style.BCStyle
import java.security.cert.X509Certificate

class DigitalSignCertificate(certificate: X509Certificate) {
    private val subject = X500Name.getInstance(certificate.subjectX500Principal.encoded)
    private fun part(oid: ASN1ObjectIdentifier) =
        subject.getRDNs(oid).firstOrNull()?.let { (it.first.value as ASN1String).string }

    /** The subject's common name (given name and surname). */
    val sureName = part(BCStyle.CN)
    val emailAddress = part(BCStyle.E)
    /** The subject's surname, in Latin letters as the enrolment form takes it. */
    val latinSureName = part(BCStyle.SURNAME)
    val serialNumber: String = certificate.serialNumber.toString(16)
    val startCertificateDate: String = certificate.notBefore.toString()
    val endCertificateDate: String = certificate.notAfter.toString()
    val algorithm: String = certificate.sigAlgName
}
