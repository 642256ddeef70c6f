/*
 * Writes one CSV line to the given stream per insertRow call; this class never flushes or closes
 * the stream.
 */
package selrolio.com.routehistory.OriginalClass

import java.io.OutputStreamWriter

class CSVBackup(var stream: OutputStreamWriter){
    fun insertRow(addStrings: ArrayList<BkupValue>) {
        var writeLine = ""

        for (i in 0 until addStrings.size) {
            if(addStrings[i].type == BkupValueType.text){
                // Text is wrapped in quotes with inner quotes and backslashes doubled, so a"b
                // becomes "a""b". Non-text values are written as they are, without quotes.
                val cnvWord = addStrings[i].value.replace("\"", "\"\"").replace("\\", "\\\\")

                if(writeLine.isEmpty()){
                    writeLine = "\"" + cnvWord + "\""
                }else{
                    writeLine = writeLine + ",\"" + cnvWord + "\""
                }
            }else{
                if(writeLine.isEmpty()){
                    writeLine = writeLine + addStrings[i].value
                }else{
                    writeLine = writeLine + "," + addStrings[i].value
                }
            }
        }

        writeLine = "$writeLine\n"
        stream.write(writeLine)
    }
}
