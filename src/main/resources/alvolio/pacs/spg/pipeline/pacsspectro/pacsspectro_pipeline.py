# Spectrometer pipeline from level 0 to level 2, run by runPacsSpg with obs set.
from alvolio.pacs.spg.pipeline import SelectPacsPipeline
selector = SelectPacsPipeline(obs, True)
exec(selector.getLevel05Script())
exec(selector.getLevel1Script())
exec(selector.getLevel2Script())
