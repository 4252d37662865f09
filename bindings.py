"""Writes a view-binding class (XBinding for x.xml) per layout, in both packages that use them, as Gradle would:
bind(View), getRoot() and one field per view id, an included layout getting its own binding."""
import os, re, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
layouts, out = sys.argv[1:3]
camel = lambda s, up: re.sub(r'_(\w)', lambda m: m.group(1).upper(), (s[0].upper() + s[1:]) if up else s)
kind = lambda tag: tag if '.' in tag else ('android.view.' if tag in ('View', 'ViewGroup') else 'android.widget.') + tag
for f in sorted(os.listdir(layouts)):
    root = ET.parse(os.path.join(layouts, f)).getroot()
    name = camel(f[:-4], True) + 'Binding'
    fields = []
    for e in root.iter():
        i = (e.get(A + 'id') or '').split('/')[-1]
        if i and e is not root:
            t = camel(e.get('layout').split('/')[-1], True) + 'Binding' if e.tag == 'include' else kind(e.tag)
            get = f'root.findViewById(ru.obterel.android.R.id.{i})'
            fields.append((t, camel(i, False), f'{t}.bind({get})' if e.tag == 'include' else f'({t}) {get}'))
    for pkg in ('ru.obterel.android.databinding', 'app.databinding'):
        d = os.path.join(out, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, name + '.java'), 'w') as w:
            rt = kind(root.tag)
            w.write(f'package {pkg};\n\npublic final class {name} {{\n  private final {rt} root;\n')
            w.writelines(f'  public final {t} {n};\n' for t, n, _ in fields)
            w.write(f'\n  private {name}(android.view.View view) {{\n    root = ({rt}) view;\n')
            w.writelines(f'    {n} = {g};\n' for _, n, g in fields)
            w.write(f'  }}\n\n  public {rt} getRoot() {{ return root; }}\n\n'
                    f'  public static {name} bind(android.view.View view) {{ return new {name}(view); }}\n}}\n')
