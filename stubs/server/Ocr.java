// Part of the stand-in backend (see Server.java): stand-in for the OCR host's VIN recognition
// (rest/2.0/ocr/v1/vin_code). It reads no printed text: it finds the barcode a VIN label carries in the
// photo (parameter "image", base64) with zxing and answers its text, or no result when there is none.
package server;

import com.google.gson.JsonArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import static server.Server.obj;

class Ocr {
    static void routes(Server s) {
        s.route("rest/2.0/ocr/v1/vin_code", r -> {
            JsonArray words = new JsonArray();
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(r.s("image"))));
            if (img != null) {
                int w = img.getWidth(), h = img.getHeight();
                try {
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))));
                    words.add(obj("words", new MultiFormatReader().decode(bitmap).getText()));
                } catch (NotFoundException e) {
                    // no barcode in the photo
                }
            }
            return obj("words_result_num", words.size(), "words_result", words);
        });
    }
}
